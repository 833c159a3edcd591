/*
 * Stores, checks and clears the auth token and its expiry in the app's shared preferences, and
 * hashes text with SHA-512. The save functions read the token and expiry from response headers and
 * write them under the same keys the check functions read. resetLoginCredentials clears stored
 * credentials and then starts an RxJava config fetch, whose results go to the two consumer
 * objects.
 */
package com.solrania.snapshot.common

import com.google.gson.JsonObject
import com.solrania.logging.ESLog
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.app_config.domain.AppConfigInteractorImpl
import com.solrania.snapshot.app_config.repository.AppConfigRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Calendar
import kotlin.jvm.JvmStatic
import okhttp3.Headers
import retrofit2.Response
import timber.log.Timber

object AuthUtils {
    private val TAG = AuthUtils::class.java.canonicalName
    /**
     * lazyOf wraps a value that is already computed, so MyApplication.get() runs as soon as this
     * object is initialized.
     */
    private val sharedPref by lazyOf(MyApplication.get().sharedPref)

    fun isAuthTokenValid(): Boolean {
        // A blank token counts as invalid whatever the stored expiry is.
        if (sharedPref.getString("auth").isBlank()) return false
        val expiryMills: Long = sharedPref.getLong("expiry")
        val currentMills: Long = Calendar.getInstance().timeInMillis
        // The expires_in value is compared with the current epoch milliseconds, so it is treated
        // as an absolute timestamp rather than a duration.
        return currentMills < expiryMills
    }

    fun getAuthToken(): String {
        return sharedPref.getString("auth")
    }

    /** Property form of getAuthToken() for Kotlin callers. */
    val authToken: String
        /**
         * The JvmName keeps this getter from clashing with getAuthToken() on the JVM.
         */
        @JvmName("authTokenProperty") get() = getAuthToken()

    /**
     * Returns false when either header is missing or blank. Any exception, such as an expires_in
     * value that is not numeric, is logged and also gives false.
     */
    @JvmStatic
    fun saveAuthToken(response: Response<JsonObject>): Boolean {
        return try {
            val header = response.headers()
            val token = header.get("x-access-token")
            val expiresIn = header.get("expires_in")
            if ((token.isNullOrBlank()) || (expiresIn.isNullOrBlank())) {
                return false
            }

            sharedPref.putString("auth", token)
            sharedPref.putLong("expiry", expiresIn.toLong())
            val calendar = Calendar.getInstance()
            sharedPref.putLong("token_acquired_timemills", calendar.timeInMillis)
            true
        } catch (ex: Exception) {
            Timber.e(ex)
            ESLog.e(TAG, "saveAuthToken() ${ex.localizedMessage}")
            false
        }
    }

    /**
     * Same steps as the Response overload, but it takes the headers directly.
     */
    fun saveAuthToken(header: Headers): Boolean {
        return try {
            val token = header.get("x-access-token")
            val expiresIn = header.get("expires_in")
            if ((token.isNullOrBlank()) || (expiresIn.isNullOrBlank())) {
                return false
            }
            sharedPref.putString("auth", token)
            sharedPref.putLong("expiry", expiresIn.toLong())
            val calendar = Calendar.getInstance()
            sharedPref.putLong("token_acquired_timemills", calendar.timeInMillis)
            true
        } catch (ex: Exception) {
            Timber.e(ex)
            ESLog.e(TAG, "saveAuthToken() ${ex.localizedMessage}")
            false
        }
    }

    /**
     * Setting expiry to 0 makes isAuthTokenValid fail even if reading the token somehow succeeds.
     */
    fun resetAuthToken(): Boolean {
        return try {
            sharedPref.putString("auth", null)
            sharedPref.putLong("expiry", 0L)
            true
        } catch (ex: Exception) {
            Timber.e(ex)
            ESLog.e(TAG, "resetAuthToken() ${ex.localizedMessage}")
            false
        }
    }

    /**
     * The stored values are cleared synchronously. Resetting each app's downloaded task config
     * happens later on the main thread, and a fetch error is ignored.
     */
    fun resetLoginCredentials() {
        sharedPref.putString("dwp", "")
        resetAuthToken()
        AppConfigInteractorImpl(AppConfigRepository())
            .getAppConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResetLoginCredentialsConsumer,
                ResetLoginErrorConsumer
            )
    }

    /**
     * Each byte gives its high nibble first and then its low nibble, in lowercase. For example,
     * 0xAF gives "af".
     */
    private fun convertToHex(data: ByteArray): String {
        val buf = StringBuffer()

        for (element in data) {
            var halfByte: Int = element.toInt().ushr(4) and 0x0F
            var twoHalves = 0
            do {
                buf.append(if (0 <= halfByte && halfByte <= 9) ('0'.code + halfByte).toChar() else ('a'.code + (halfByte - 10)).toChar())
                halfByte = element.toInt() and 0x0F
            } while (twoHalves++ < 1)
        }

        return buf.toString()
    }

    /**
     * The salt bytes, when given, are fed to the digest before the text. The result is 128
     * lowercase hex characters. If hashing fails, the error is logged and the original text is
     * returned unchanged.
     */
    @JvmStatic
    @JvmOverloads
    fun sha512(text: String, salt: String? = null): String {
        var result = text
        try {
            val md = MessageDigest.getInstance("SHA-512")

            if (salt != null) {
                val bytes = salt.toByteArray(StandardCharsets.UTF_8)
                md.update(bytes)
            }
            val bytes = text.toByteArray(StandardCharsets.UTF_8)
            md.update(bytes)
            val digest = md.digest()
            result = convertToHex(digest)
        } catch (ex: Exception) {
            NetworkLogger.log(
                NetworkLogger.LogLevel.ERROR,
                "sha512()",
                ex.message
            )
        }
        return result
    }
}
