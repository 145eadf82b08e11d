/*
 * Room entity whose composite key lets one message id repeat across channels.
 */
package com.dravelin.agoa.data.entity

import androidx.room.Entity

@Entity(primaryKeys = ["messageId", "channel"])
data class ChatMessage(
    val messageId: String,
    val channel: String,
)
