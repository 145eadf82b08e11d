package com.dravelin.agoa.data.database

import androidx.room.migration.Migration

class TrmMigration {

    val mMigrations : List<Migration> = ArrayList<Migration>()

    init {
        populate()
    }

    fun getMigrations(): Array<Migration> {
        return mMigrations.toTypedArray()
    }

    private fun populate() {

    }

    companion object {
        const val DATABASE_VERSION = 1
    }
}
