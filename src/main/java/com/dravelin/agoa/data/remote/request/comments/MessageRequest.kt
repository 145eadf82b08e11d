/*
 * Gson request body with an optional message and an integer priority that defaults to 1; both
 * fields take part in equality and hashing.
 */
package com.dravelin.agoa.data.remote.request.comments

import com.google.gson.annotations.SerializedName

data class MessageRequest(
        @SerializedName("message") var message: String? = null,
        @SerializedName("priority") var priority: Int = 1
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageRequest) return false

        if (message != other.message) return false
        if (priority != other.priority) return false

        return true
    }

    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        // A null message hashes as 0, so a message-less request with the default priority 1 hashes
        // to 31*0 + 1 = 1.
        result = 31 * result + priority.hashCode()
        return result
    }

}
