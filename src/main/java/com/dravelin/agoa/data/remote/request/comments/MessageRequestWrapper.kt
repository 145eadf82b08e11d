/*
 * Wraps a MessageRequest so Gson nests it inside an outer object, by default under the key
 * message.
 */
package com.dravelin.agoa.data.remote.request.comments

data class MessageRequestWrapper(var message: MessageRequest) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageRequestWrapper) return false

        // Equality and hashing delegate to the wrapped request's field-by-field versions.
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }
}
