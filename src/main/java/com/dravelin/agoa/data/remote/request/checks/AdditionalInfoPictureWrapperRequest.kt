/*
 * Wraps picture request items, each of which may be null, under value.
 */
package com.dravelin.agoa.data.remote.request.checks

import com.dravelin.agoa.misc.annotations.SerializeNull

data class AdditionalInfoPictureWrapperRequest(
    @SerializeNull
    var value: List<AdditionalInfoPictureRequest?>
)
