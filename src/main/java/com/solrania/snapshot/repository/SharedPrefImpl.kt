/*
 * Stores app settings in SharedPreferences, encrypting with the application keystore the values of
 * keys listed in the encrypted fields. Strings and longs go through an in-memory cache that holds
 * their plaintext string form. On a write the cache is updated first, then the value is encrypted
 * if needed, then it is saved with apply. On a read the cache is checked first; on a miss the
 * value is read from preferences, decrypted if needed, and cached. Ints, floats and booleans skip
 * both the cache and encryption.
 */
package com.solrania.snapshot.repository

import android.content.SharedPreferences

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.NetworkLogger

import java.util.concurrent.ConcurrentHashMap

class SharedPrefImpl(private val sharedPreferences: SharedPreferences, encryptedFields: EncryptedFields) : SharedPref {

    private val keystore: Keystore = MyApplication.get().keystore
    /**
     * ConcurrentHashMap rejects null values, which is why every put into it is guarded by a null
     * check.
     */
    private val cache = ConcurrentHashMap<String, String>()
    private val setToBeEncoded: HashSet<String> = HashSet(encryptedFields.encodingList)

    override fun putString(key: String, value: String?) {
        var tempVal = value
        try {
            if (value != null) {
                cache[key] = value
            } else {
                // Dropping the entry keeps getString from returning an old value;
                // SharedPreferences treats a null string as a removal.
                cache.remove(key)
            }
            if (tempVal != null && setToBeEncoded.contains(key)) {
                tempVal = keystore.encrypt(tempVal)
            }
        } catch (e: Exception) {
            NetworkLogger.log(NetworkLogger.LogLevel.ERROR, "putString()", e.message)
        }
        sharedPreferences.edit().putString(key, tempVal).apply()
    }

    override fun getString(key: String): String {
        var tempVal: String? = ""
        try {
            if (cache.containsKey(key)) {
                tempVal = cache[key]
            } else {
                // An absent key reads as "", and the decrypted result is cached so later reads
                // skip the keystore.
                tempVal = sharedPreferences.getString(key, "")
                when {
                    setToBeEncoded.contains(key) -> tempVal = keystore.decrypt(tempVal)
                }

                if (tempVal != null) {
                    cache[key] = tempVal
                }
            }
        } catch (e: Exception) {
            NetworkLogger.log(NetworkLogger.LogLevel.ERROR, "getString()", e.message)
        }

        // Callers never get null, so a missing or failed value reads as "".
        return if (tempVal != null) tempVal else ""
    }

    override fun putInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    override fun getInt(key: String): Int {
        // An absent int reads as 0.
        return sharedPreferences.getInt(key, 0)
    }

    override fun putLong(key: String, value: Long) {
        // Longs are saved as strings so they can be encrypted, which is why getLong reads them
        // with getString. For a plain key, 42 is cached and stored as "42"; encrypted keys are not
        // cached on write.
        var tempVal: String? = "0"
        try {
            tempVal = java.lang.Long.toString(value)
            when {
                setToBeEncoded.contains(key) -> tempVal = keystore.encrypt(tempVal)
                                               ?: "0"
                else -> cache[key] = tempVal!!
            }
        } catch (e: Exception) {
            NetworkLogger.log(NetworkLogger.LogLevel.ERROR, "putLong()", e.message)
        }

        sharedPreferences.edit().putString(key, tempVal).apply()
    }

    override fun getLong(key: String): Long {
        var tempVal: String? = "0"
        try {
            // ConcurrentHashMap.contains matches values, not keys
            if (cache.contains(key)) {
                tempVal = cache[key]
                if (tempVal == null) {
                    tempVal = "0"
                }
            } else {
                if (setToBeEncoded.contains(key)) {
                    tempVal = keystore.decrypt(sharedPreferences.getString(key, "0"))
                    if (tempVal == null) tempVal = "0"
                } else {
                    tempVal = sharedPreferences.getString(key, "0")
                }
                if (tempVal != null) {
                    cache[key] = tempVal
                }
            }
        } catch (e: Exception) {
            NetworkLogger.log(NetworkLogger.LogLevel.ERROR, "getLong()", e.message)
        }

        // An absent key yields "0", so it parses to 0, and so does a value that is not a number,
        // such as the stored ciphertext that decrypt hands back when it fails.
        return tempVal?.toLongOrNull() ?: 0L
    }

    override fun putFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    override fun getFloat(key: String): Float {
        // An absent float reads as -1, unlike getInt's 0.
        return sharedPreferences.getFloat(key, -1f)
    }

    override fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    override fun removeKey(key: String) {
        // The cache entry goes too, so a later read does not return the removed value.
        cache.remove(key)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }

    override fun clear() {
        cache.clear()
        sharedPreferences.edit().clear().apply()
    }
}
