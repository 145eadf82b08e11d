/*
 * Gson request body carrying optional comment text and a picture under the keys comment and
 * picture; equality and hashing use both fields.
 */
package com.dravelin.agoa.data.remote.request.comments

import com.google.gson.annotations.SerializedName

data class CommentRequest(
        @SerializedName("comment") var comment: String? = null,
        @SerializedName("picture") var picture: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentRequest) return false

        if (comment != other.comment) return false
        if (picture != other.picture) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, so comment null with picture p hashes to p.hashCode().
        var result = comment?.hashCode() ?: 0
        result = 31 * result + (picture?.hashCode() ?: 0)
        return result
    }


}
