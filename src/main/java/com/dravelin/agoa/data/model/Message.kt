/*
 * Plain chat message whose date is null unless one is given.
 */
package com.dravelin.agoa.data.model

import java.util.Date

data class Message(
        val id: Int,
        val username: String?,
        val message: String,
        val date: Date? = null)
