/*
 * Wraps an RSA key pair kept in the Android keystore to encrypt and decrypt strings. Construction
 * opens the keystore, then reuses the key under mAlias or generates one, with KeyGenParameterSpec
 * on API 23 and up and KeyPairGeneratorSpec below that. encrypt uses the public key with
 * RSA/ECB/PKCS1Padding and then Base64, and decrypt reverses both steps with the private key.
 * Failures are logged and not rethrown: a setup failure leaves keyPair null, and both string
 * methods return their input unchanged when they fail.
 */
package com.solrania.snapshot.repository

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProperties.PURPOSE_DECRYPT
import android.security.keystore.KeyProperties.PURPOSE_ENCRYPT

import com.solrania.logging.ESLog
import com.solrania.snapshot.common.NetworkLogger
import com.solrania.snapshot.common.NetworkLogger.LogLevel

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar

import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

import kotlin.TypeCastException

import timber.log.Timber

class Keystore(context: Context) {

    private val TAG= Keystore::class.java.canonicalName
    private val KEYSTORE_PROVIDER = "AndroidKeyStore"
    /**
     * Property initializers run in declaration order, so KEYSTORE_PROVIDER must be set before
     * createAndroidKeyStore runs and keyStore before registerKeyPairInKeyStore reads it; these
     * lines must keep this order.
     */
    private val keyStore: KeyStore = createAndroidKeyStore()
    private val keyPair: KeyPair? = registerKeyPairInKeyStore(mAlias,context)

    companion object {
        private const val TYPE_RSA = "RSA"
        private const val RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding"
        // Read once per instance when keyPair is built, so changing it selects another keystore
        // entry only for instances made afterwards.
        var mAlias: String = "myKey"
    }

    private fun registerKeyPairInKeyStore(alias: String, context: Context): KeyPair? {
        return try {
            // An existing entry is reused, so every instance with the same alias works on the same
            // key pair.
            if (keyStore.containsAlias(alias)) {
                getKeyPair(keyStore, alias)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val generator = KeyPairGenerator.getInstance(TYPE_RSA, KEYSTORE_PROVIDER)
                initGeneratorWithKeyGenParameterSpec(generator, alias)
                generator.generateKeyPair()
            } else {
                val generator = KeyPairGenerator.getInstance(TYPE_RSA, KEYSTORE_PROVIDER)
                initGeneratorWithKeyPairGeneratorSpec(generator, alias, context)
                generator.generateKeyPair()
            }
        } catch (e: Exception) {
            NetworkLogger.log(LogLevel.ERROR, "registerKeyPairInKeyStore()", e.message)
            ESLog.e(TAG,"registerKeyPairInKeyStore() ${e.localizedMessage}")
            null
        }
    }

    private fun getKeyPair(keyStore: KeyStore, alias: String): KeyPair {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up the key and the certificate are read separately, and below that the
            // entry is read as a PrivateKeyEntry. A missing entry throws, which the caller turns
            // into a null keyPair.
            val privateKey: PrivateKey = (keyStore.getKey(alias, null) ?: throw TypeCastException("null cannot be cast to non-null type java.security.PrivateKey")) as PrivateKey
            val publicKey = keyStore.getCertificate(alias).publicKey
            KeyPair(publicKey, privateKey)
        } else {
            val privateKeyEntry = (keyStore.getEntry(alias, null) ?: throw TypeCastException("null cannot be cast to non-null type java.security.KeyStore.PrivateKeyEntry")) as KeyStore.PrivateKeyEntry
            val privateKey = privateKeyEntry.privateKey
            val publicKey = keyStore.getCertificate(alias).publicKey
            KeyPair(publicKey, privateKey)
        }
    }

    private fun initGeneratorWithKeyPairGeneratorSpec(generator: KeyPairGenerator, alias: String, context: Context) {
        try {
            val start = Calendar.getInstance()
            val end =  Calendar.getInstance()
            // The certificate is valid from now until the same moment 20 years later, with subject
            // CN=alias.
            end.add(Calendar.YEAR, 20)
            val spec: AlgorithmParameterSpec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(X500Principal("CN=$alias"))
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .build()
            generator.initialize(spec)
        } catch (e: Exception) {
            NetworkLogger.log(LogLevel.ERROR, "initGeneratorWithKeyPairGeneratorSpec()", e.message)
            Timber.e(e)
            ESLog.e(TAG,"initGeneratorWithKeyPairGeneratorSpec() ${e.localizedMessage}")
        }
    }

    private fun initGeneratorWithKeyGenParameterSpec(generator: KeyPairGenerator, alias: String) {
        try {
            // Limits the key to encryption and decryption with ECB and PKCS1 padding, matching
            // RSA_ECB_PKCS1_PADDING in encrypt and decrypt. No key size is set, so the provider's
            // default applies.
            generator.initialize(KeyGenParameterSpec.Builder(
                    alias,
                    PURPOSE_DECRYPT or PURPOSE_ENCRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build())
        } catch (e: Exception) {
            // Errors are only logged, so the caller still goes on to call generateKeyPair on this
            // generator.
            NetworkLogger.log(LogLevel.ERROR, "initGeneratorWithKeyGenParameterSpec()", e.message)
            Timber.e(e)
            ESLog.e(TAG,"initGeneratorWithKeyGenParameterSpec() ${e.localizedMessage}")
        }
    }

    private fun createAndroidKeyStore(): KeyStore {
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER)
        // Calling load(null) prepares the keystore for use and must come before any lookup.
        keyStore.load(null)
        return keyStore
    }

    fun encrypt(data: String?): String? {
        if (data == null || data.isEmpty()) return data
        return try {
            val cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, keyPair?.public ?: throw NullPointerException())
            // PKCS1 padding limits the input to one block. A 2048-bit key takes at most 256 - 11 =
            // 245 UTF-8 bytes, and longer input makes doFinal throw, so the plain text is
            // returned.
            val outputBytes = cipher.doFinal(data.toByteArray(charset("UTF8")))
            android.util.Base64.encodeToString(outputBytes, android.util.Base64.DEFAULT)
        } catch (e: Exception) {
            NetworkLogger.log(LogLevel.ERROR, "encrypt()", e.message)
            ESLog.e(TAG,"encrypt() ${e.localizedMessage}")
            data
        }
    }

    fun decrypt(data: String?): String? {
        if (data == null || data.isEmpty()) return data
        return try {
            val cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, keyPair?.private ?: throw NullPointerException())
            // Input that is not Base64, or was not made with this key, throws and is returned as
            // it came, so text that was never encrypted passes through unchanged.
            val outputBytes = cipher.doFinal(android.util.Base64.decode(data, android.util.Base64.DEFAULT))
            String(outputBytes, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            NetworkLogger.log(LogLevel.ERROR, "decrypt()", e.message)
            ESLog.e(TAG,"decrypt() ${e.localizedMessage}")
            data
        }
    }
}
