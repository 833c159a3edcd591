package com.solrania.snapshot.repository

/**
 * Key-value settings of the app. getString never returns null: an absent key gives "".
 */
interface SharedPref {
    fun putString(key: String, value: String?)
    fun getString(key: String): String
    fun putInt(key: String, value: Int)
    fun getInt(key: String): Int
    fun putLong(key: String, value: Long)
    fun getLong(key: String): Long
    fun putFloat(key: String, value: Float)
    fun getFloat(key: String): Float
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String): Boolean
    fun removeKey(key: String)
    fun clear()
}
