/*
 * Wraps one private SharedPreferences file with typed getters and setters for booleans, strings,
 * dates, and objects or favorites lists stored as Gson JSON. Every write uses edit() then apply(),
 * so it returns before the value reaches disk, while reads see it at once.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.dravelin.agoa.data.model.Favorite
import java.util.Date

class SharedPrefPresenter(private val mContext: Context) {

    companion object {
        private const val PREFERENCES = "application-pref"
    }

    val mSharedPref: SharedPreferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaut: Boolean): Boolean {
        return mSharedPref.getBoolean(key, defaut)
    }

    fun setBoolean(key: String, value: Boolean) {
        mSharedPref.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        mSharedPref.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaut: String?): String? {
        return mSharedPref.getString(key, defaut)
    }

    fun <T> putObject(key: String, value: T) {
        mSharedPref.edit().putString(key, Gson().toJson(value)).apply()
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        // A missing key gives a null string, which Gson turns into null; a value saved by
        // putObject(key, null) is the JSON text null and also reads back as null.
        return Gson().fromJson(mSharedPref.getString(key, null), clazz)
    }

    fun putFavorites(key: String, value: List<Favorite>) {
        mSharedPref.edit().putString(key, Gson().toJson(value)).apply()
    }

    fun getFavorites(key: String): List<Favorite> {
        return try {
            Gson().fromJson(mSharedPref.getString(key, null), Array<Favorite>::class.java)?.toList()
                ?: listOf<Favorite>()
        } catch (e: Exception) {
            this.putFavorites(key, listOf<Favorite>())
            listOf<Favorite>()
        }
    }

    fun putDate(key: String, value: Date) {
        mSharedPref.edit().putLong(key, value.time).apply()
    }

    fun getDate(key: String, defaut: Date?): Date? {
        // -1 marks an absent key, and any stored value below zero returns defaut instead of a
        // Date.
        val date = mSharedPref.getLong(key, -1)
        return if (date < 0) defaut else Date(date)
    }
}
