/*
 * Contract with one method for registering a Firebase Cloud Messaging token.
 */
package com.solrania.snapshot.notification

interface FCMRepository {
    fun registerFCMToken(token: String)
}
