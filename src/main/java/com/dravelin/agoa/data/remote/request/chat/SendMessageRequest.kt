package com.dravelin.agoa.data.remote.request.chat

import com.google.gson.annotations.SerializedName

/**
 * Body of PUT channel/{id}: the text of the message to post in the channel. The key is the one
 * a channel message carries its text under (ChannelMessage.text).
 */
data class SendMessageRequest(
    @SerializedName("text")
    var message: String
)
