package com.solrania.snapshot.worker

import android.content.Context
import android.os.Looper

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrania.backend.Store
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.support.typeAndLogIn
import com.solrania.snapshot.support.startLogin
import com.solrania.snapshot.support.TestBackend
import com.solrania.snapshot.support.waitUntil

import java.time.Duration
import java.util.concurrent.CompletableFuture

import org.robolectric.Shadows.shadowOf

const val APP = "app-retail"

val context: Context get() = ApplicationProvider.getApplicationContext()
val store: Store get() = TestBackend.server.store()
val db: AppDatabase get() = MyApplication.get().database

/** Starts the app at its login screen and signs in as agent2 (one app), as LoginJobsTest does. */
fun signIn(): LoginActivity {
    val activity = startLogin()
    activity.typeAndLogIn("agent2", "Agent@123")
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return activity
}

/** Runs a database read off the main thread, where Room allows it. */
fun <T> offMain(block: () -> T): T = CompletableFuture.supplyAsync(block).get()

fun syncRows(): List<DbSync> = offMain { db.syncDao().getSyncs() }

fun uniqueWork(name: String): List<WorkInfo> = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

/** Moves the app's clock on, running what falls due on the main thread. */
fun advance(by: Duration) = shadowOf(Looper.getMainLooper()).idleFor(by)

fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject
