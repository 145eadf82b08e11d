/*
 * Label and count pair produced from valid passenger configuration entries.
 */
package com.dravelin.agoa.data.model

data class AircraftCapacity(
    val label: String,
    val capacity: Int
)
