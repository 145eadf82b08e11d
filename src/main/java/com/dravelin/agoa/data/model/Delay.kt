/*
 * Delay record with an id and code, plus optional duration and comment.
 */
package com.dravelin.agoa.data.model

data class Delay(
    var id: Int,
    var duration: Int?,
    var code: String,
    var comment: String?
)
