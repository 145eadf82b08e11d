/*
 * Response describing one picture within a sequence: its position, the total number of pictures,
 * and the positions before and after it.
 */
package com.dravelin.agoa.data.remote.response

import com.google.gson.annotations.SerializedName

data class CommentPictures(
    @SerializedName("picture_position")
    val position: Int,

    @SerializedName("number_of_pictures")
    val number: Int,

    @SerializedName("previous_picture")
    val previous: Int,

    @SerializedName("next_picture")
    val next: Int,

    val picture: String?
)
