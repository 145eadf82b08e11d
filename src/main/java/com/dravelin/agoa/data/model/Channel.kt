/*
 * Gson-mapped channel with an optional list of its messages. Its title and section are computed
 * from the name on each read rather than stored.
 */
package com.dravelin.agoa.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * messagesCount is -1 when the constructor is called without a count.
 */
data class Channel(
    @SerializedName(value = "channel_id") val channelId: String,
    @SerializedName(value = "turnaround_id") val turnaroundId: Int,
    @SerializedName(value = "channel_name") val name: String,
    @SerializedName(value = "created_at") val createdAt: Date,
    @SerializedName(value = "business_group_names") val businessGroupNames: String,
    @SerializedName(value = "messages_count") val messagesCount: Int = -1,
    @SerializedName(value = "last_message_at") val lastMessageAt: Date?,
    @SerializedName(value = "messages") val messages: List<ChannelMessage>? = null,
) {
    // The name has the form "title - section"
    val section: String
        get() = name.split(" - ").last().trim()

    /**
     * For "Ops - Ramp - B", title is "Ops" and section is "B". A name without " - " gives the
     * whole trimmed name to both.
     */
    val title: String
        get() = name.split(" - ").first().trim()
}
