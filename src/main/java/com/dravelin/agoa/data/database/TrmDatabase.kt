package com.dravelin.agoa.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dravelin.agoa.data.dao.ChatMessageDao
import com.dravelin.agoa.data.entity.ChatMessage

/**
 * Local Room Database
 * When updating the database, increase the [version] property and provide a [Migration]
 * @see TrmMigration
 */
@Database(
    entities = [
        ChatMessage::class
    ],
    version = TrmMigration.DATABASE_VERSION
)
@TypeConverters(TrmConverters::class)
abstract class TrmDatabase : RoomDatabase() {
    companion object {
        @Volatile private var mInstance: TrmDatabase? = null
        fun getInstance(context: Context) : TrmDatabase {
            if (mInstance == null) {
                synchronized(TrmDatabase::class) {
                    if (mInstance == null) mInstance = Room.databaseBuilder(context.applicationContext, TrmDatabase::class.java, "agoa-prod.db")
                        .addMigrations(*TrmMigration().getMigrations())
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return mInstance!!
        }
    }
    abstract fun chatMessageDao(): ChatMessageDao

}
