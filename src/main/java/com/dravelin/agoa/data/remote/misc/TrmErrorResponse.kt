package com.dravelin.agoa.data.remote.misc

/**
 * Used to parse TRM api error content
 */
class TrmErrorResponse(
   var detail: String? = null
)
