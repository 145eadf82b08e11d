/*
 * Wraps a CommentRequest so Gson nests it inside an outer object, by default under the key
 * comment.
 */
package com.dravelin.agoa.data.remote.request.comments

data class CommentRequestWrapper(var comment: CommentRequest) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentRequestWrapper) return false

        // Equality and hashing delegate to the wrapped request's field-by-field versions.
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        return comment.hashCode()
    }
}
