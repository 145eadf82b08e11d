/*
 * Gson-mapped message within a channel. All fields are mutable, and sentAt may be null, which
 * CommentOrMessage replaces with the current time.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class ChannelMessage(
    @SerializedName(value = "message_id") var messageId: String,
    @SerializedName(value = "sent_at") var sentAt: Date?,
    @SerializedName(value = "sent_by_id") var senderId: Int,
    @SerializedName(value = "sent_by_username") var senderUsername: String,
    @SerializedName(value = "text") var text: String,
)
