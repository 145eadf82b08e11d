/*
 * Favorite record pairing an id with a non-null date.
 */
package com.dravelin.agoa.data.model

import java.util.Date

data class Favorite(
    val id: Int,
    val date: Date
)
