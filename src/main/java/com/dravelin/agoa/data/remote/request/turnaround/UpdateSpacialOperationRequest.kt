/*
 * Wraps an UpdateSpacialOperationRequestValue under a turnaround key in the request body.
 */
package com.dravelin.agoa.data.remote.request.turnaround

data class UpdateSpacialOperationRequest(
        val turnaround: UpdateSpacialOperationRequestValue
)
