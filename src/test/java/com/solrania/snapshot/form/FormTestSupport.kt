package com.solrania.snapshot.form

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.solrania.snapnload.FormsActivity
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.data.StoreRepository
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.notification.DeepLinkActivity
import com.solrania.snapshot.support.BackendTest
import com.solrania.snapshot.support.TestBackend
import com.solrania.snapshot.support.startLogin
import com.solrania.snapshot.support.typeAndLogIn
import com.solrania.snapshot.support.waitUntil

import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

import com.solrania.snapnload.R as SnR

/** A user's device as BackendTest sets it up (work as WorkManager schedules it, the network up), with camera and storage granted. */
abstract class FormJobTest : BackendTest() {

    @Before
    fun grantCameraAndStorage() = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Signs in through the login screen (picking the app when the user has several) and opens home. */
    fun home(user: String, password: String, app: String? = null): HomeActivity {
        // Picasso refuses the seed's empty image URLs on the apps screen.
        TestBackend.server.store().all("apps").forEach { it.remove("imgUrl") }
        val login = startLogin()
        login.typeAndLogIn(user, password)
        if (app != null) {
            waitUntil { login.findViewById<RecyclerView>(R.id.recycler_view_apps)?.adapter?.itemCount ?: 0 > 0 }
            row(login.findViewById(R.id.recycler_view_apps), app).performClick()
        }
        return launch(started(login, HomeActivity::class.java)).get() as HomeActivity
    }

    /** Opens Forms from the drawer and waits for the form list. */
    fun openForms(home: HomeActivity): RecyclerView {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_form, 0)
        return formList(home)
    }

    /** The form list, once it shows forms. */
    fun formList(home: HomeActivity): RecyclerView {
        waitUntil { home.findViewById<RecyclerView>(R.id.formRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        return home.findViewById(R.id.formRecyclerView)
    }

    /** The intent of the activity of that class the app started next (results included). */
    fun started(from: Activity, type: Class<*>): Intent = started(from) { it.component?.className == type.name }

    fun launch(intent: Intent): ActivityController<out Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The row of a list that shows the text, after laying the list out as a screen would. */
    fun row(list: RecyclerView, text: String): View =
        (0 until laidOut(list).childCount).map { list.getChildAt(it) }.first { texts(it).any { t -> t.contains(text) } }

    /** The row at the position, after laying the list out. */
    fun row(list: RecyclerView, position: Int): View = laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView

    fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    val store get() = TestBackend.server.store()

    fun openForm(home: HomeActivity, name: String, list: RecyclerView = openForms(home)): FormsActivity {
        Thread.sleep(1000) // the list takes one tap a second
        row(list, name).performClick()
        return launch(started(home, FormsActivity::class.java)).get() as FormsActivity
    }

    /** More audits by agent2 on the server, older than the seeded ones. */
    fun copyAudits(count: Int) {
        repeat(count) { i ->
            val copy = store.get("submissions", "S2").deepCopy()
            copy.addProperty("id", "C$i")
            copy.addProperty("createdOn", String.format(Locale.ROOT, "2024-01-%02dT%02d:00:00Z", i % 28 + 1, i % 24))
            store.put("submissions", copy)
        }
    }

    /** Uploads a photo to a submission as another device of the signed-in user would. */
    fun uploadProof(submission: String, photo: File) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("media", photo.name, RequestBody.create(MediaType.parse("image/jpeg"), photo)).build()
        OkHttpClient().newCall(Request.Builder().url(TestBackend.server.url() + "api/app-retail/forms/submissions/$submission/media")
            .header("x-access-token", MyApplication.get().sharedPref.getString("auth")).post(body).build()).execute().close()
    }

    /** Opens Forms and its submissions tab. */
    fun openSubmissions(home: HomeActivity): RecyclerView {
        openForms(home)
        home.findViewById<TabLayout>(R.id.formTabLayout).getTabAt(1)!!.select()
        return home.findViewById(R.id.submissionRecyclerView)
    }

    fun newSubmission(): JsonObject? = store.all("submissions").firstOrNull { it.get("id").asString !in setOf("S1", "S2", "S3") }

    fun destination(home: HomeActivity) = Navigation.findNavController(home, R.id.nav_host_fragment).currentDestination?.id

    fun slot(list: RecyclerView, position: Int): View = row(list, position).findViewById(R.id.proof_img)

    /** A camera app on the device. */
    fun installCamera() {
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.camera"; name = "Camera" } }
        shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
            .addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
    }

    /** A photo of the size, as a camera or gallery leaves it on the device. */
    fun photo(width: Int, height: Int): File {
        val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "photo-${width}x$height.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 120, 40))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    /** Opens the store audit, fills its mandatory fields, saves it and hands the result to home. */
    fun submitAudit(home: HomeActivity) {
        val forms = openForm(home, "Store Audit")
        fun field(key: String) = forms.field(key)!!
        pickDate(field("visit_date"), Calendar.getInstance())
        pick(field("entity"), "Cen", 0)
        text(field("auditor_name"), "Ravi Kumar")
        select(field("store_condition"), 1)
        save(forms)
        shadowOf(home).receiveResult(forms.intent, shadowOf(forms).resultCode, shadowOf(forms).resultIntent)
    }

    fun text(field: View, value: String) = field.findViewById<EditText>(SnR.id.selectedValue).setText(value)

    fun check(field: View, label: String) = views(field).filterIsInstance<CheckBox>().first { it.text == label }.performClick()

    fun select(field: View, position: Int) {
        val spinner = field.findViewById<Spinner>(SnR.id.spinner)
        spinner.setSelection(position)
        waitUntil { spinner.selectedItemPosition == position }
    }

    /** Types into a look-up field and taps the suggestion at the position. */
    fun pick(field: View, typed: String, position: Int) = pick(field.findViewById<AutoCompleteTextView>(SnR.id.auto_complete_view), typed, position)

    fun pick(view: AutoCompleteTextView, typed: String, position: Int) {
        view.requestFocus()
        // typed as a user types, so the suggestions that come for the start are filtered by the end
        view.setText(typed.dropLast(1))
        waitUntil { view.adapter != null }
        view.append(typed.takeLast(1))
        waitUntil { view.adapter.count > 0 }
        view.showDropDown()
        val popup = ReflectionHelpers.getField<ListPopupWindow>(view, "mPopup")
        popup.listView!!.run {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            layout(0, 0, 480, measuredHeight)
        }
        popup.performItemClick(position)
    }

    fun FormsActivity.field(key: String): View? = findViewById<ViewGroup>(SnR.id.input_layout).findViewWithTag(key)

    /** Opens the dashboard, which downloads the user's stores, and waits for them. */
    fun downloadStores(home: HomeActivity, count: Int) {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.dashboard, 0)
        waitUntil { Executors.newSingleThreadExecutor().submit<Int> { StoreRepository().count().blockingGet() }.get() == count }
    }

    /** Shares the images into the app as another app does, and returns the home it opens. */
    fun share(vararg images: File): HomeActivity {
        val share = Intent(ApplicationProvider.getApplicationContext(), DeepLinkActivity::class.java).setType("image/jpeg")
        if (images.size == 1) share.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(images[0]))
        else share.setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(images.map { Uri.fromFile(it) }))
        val deepLink = launch(share).get()
        return launch(started(deepLink, HomeActivity::class.java)).get() as HomeActivity
    }

    /** Taps save and confirms. */
    fun save(forms: FormsActivity) {
        forms.findViewById<View>(SnR.id.ll_bottom_button_panel).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { forms.isFinishing }
    }
}

/** The next intent the app started that matches. */
fun started(from: Activity, matches: (Intent) -> Boolean): Intent {
    var found: Intent? = null
    waitUntil {
        val next = shadowOf(from).nextStartedActivityForResult
        if (next != null && matches(next.intent)) found = next.intent
        found != null
    }
    return found!!
}

/** The view and every view below it. */
fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/** Picks the day in a date field of the form library. */
fun pickDate(field: View, day: Calendar) {
    field.findViewById<View>(SnR.id.string_type_view).performClick()
    (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
        updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}
