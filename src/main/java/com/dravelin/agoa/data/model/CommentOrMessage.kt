/*
 * Gives comments, messages and channel messages one shape so they can be listed together. Each
 * secondary constructor maps one source type, and equality uses only id.
 */
package com.dravelin.agoa.data.model

import java.util.Date

data class CommentOrMessage(
    var id: String,
    var username: String,
    var date: Date,
    var message: String?,
    var picture: String?
) {
    /**
     * A null date becomes the time of conversion, so converting the same source twice can give
     * different dates.
     */
    constructor(comment: Comment) : this(
        comment.id.toString(),
        comment.username ?: "",
        comment.date ?: Date(),
        comment.comment,
        comment.picture,
    )

    /**
     * Messages carry no picture, so picture is always null here.
     */
    constructor(message: Message) : this(
        message.id.toString(),
        message.username ?: "",
        message.date ?: Date(),
        message.message,
        null,
    )

    constructor(message: ChannelMessage) : this(
        message.messageId,
        message.senderUsername ?: "",
        message.sentAt ?: Date(),
        message.text,
        null,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommentOrMessage

        // Items with equal ids match even if their text differs. An Int id 5 and a string id "5"
        // both become "5" and compare equal.
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
