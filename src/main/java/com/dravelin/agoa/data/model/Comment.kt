/*
 * Comment record in which every field except id may be null.
 */
package com.dravelin.agoa.data.model

import java.util.Date

data class Comment(
    val id: Int,
    val username: String?,
    val comment: String? = null,
    val date: Date? = null,
    val picture: String? = null
)
