/*
 * Wraps the app database: chatMessageDao uses the instance taken at construction, while database
 * calls getInstance again on every read.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.dravelin.agoa.data.dao.ChatMessageDao
import com.dravelin.agoa.data.database.TrmDatabase

class DatabasePresenter(private val mContext: Context) {
    private val mInstance: TrmDatabase = TrmDatabase.getInstance(mContext)!!

    val database: TrmDatabase
        get() = TrmDatabase.getInstance(mContext)!!

    fun chatMessageDao(): ChatMessageDao = mInstance.chatMessageDao()
}
