package com.solrania.snapshot.support

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText

import com.solrania.snapshot.R
import com.solrania.snapshot.authentication.view.LoginActivity

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the launcher activity as the app's start does. */
fun startLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

/** Types the user name and password on the login screen and taps Login. */
fun LoginActivity.typeAndLogIn(user: String, password: String) {
    findViewById<EditText>(R.id.tiet_user_name).setText(user)
    findViewById<EditText>(R.id.tiet_password).setText(password)
    findViewById<Button>(R.id.btn_login).performClick()
}

/** Waits for the activity to start another one and returns that intent. */
fun Activity.awaitStarted(): Intent {
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** Creates and shows the activity an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** Logs the user in through the login screen and opens the screen the app goes to next. */
fun signIn(user: String, password: String): Activity {
    val login = startLogin()
    login.typeAndLogIn(user, password)
    return launch(login.awaitStarted())
}
