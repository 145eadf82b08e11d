/*
 * One delay entry in a CloseRequest, made of a code, an optional comment and an integer duration.
 */
package com.dravelin.agoa.data.remote.request.turnaround

data class CloseRequestDelayCode(
    val code: String,
    val comment: String?,
    val duration: Int
)
