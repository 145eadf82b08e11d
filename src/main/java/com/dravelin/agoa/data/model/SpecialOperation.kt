package com.dravelin.agoa.data.model

/**
 * Code and label may each be null.
 */
data class SpecialOperation(
    val code : String?,
    val label : String?
)
