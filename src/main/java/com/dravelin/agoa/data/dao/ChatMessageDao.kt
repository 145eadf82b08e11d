package com.dravelin.agoa.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dravelin.agoa.data.entity.ChatMessage

/**
 * Local Room Database access to ChatMessage objects
 * @see ChatMessage
 */
@Dao
interface ChatMessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<ChatMessage>)

    @Query("SELECT * FROM ChatMessage WHERE channel = :channel")
    fun loadAllByChannel(channel: String): List<ChatMessage>

    @Query("SELECT * FROM ChatMessage WHERE channel IN (:channels)")
    fun loadAllByChannels(channels: List<String>): List<ChatMessage>
}
