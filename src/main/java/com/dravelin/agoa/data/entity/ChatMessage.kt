package com.dravelin.agoa.data.entity

/**
 * Pairs a message id with its channel; equality compares both.
 */
data class ChatMessage(
    val messageId: String,
    val channel: String,
)
