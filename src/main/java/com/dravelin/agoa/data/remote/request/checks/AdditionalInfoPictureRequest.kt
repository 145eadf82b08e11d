/*
 * Request item with an id and a picture string; only picture is annotated SerializeNull.
 */
package com.dravelin.agoa.data.remote.request.checks

import com.dravelin.agoa.misc.annotations.SerializeNull

data class AdditionalInfoPictureRequest(
    var id: Int?,
    @SerializeNull
    var picture: String?,
)
