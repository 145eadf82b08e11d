/*
 * Plain holder for a turnaround status's label, category and color strings.
 */
package com.dravelin.agoa.data.model

data class TurnaroundStatus(
        val label: String,
        val category: String,
        val color: String
)
