package com.dravelin.agoa.data.database

import androidx.room.TypeConverter
import java.util.Date

class TrmConverters {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
