package com.bravitro

import android.app.Application
import backend.HospitalBackend
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What Android and the hospital do around the app under Robolectric: the backend stand-in on
 * localhost with RestApi pointed at it, the content providers Android starts before the first
 * activity, and a Dalvik VM name so that Retrofit calls back on the main thread as on a device.
 */
object TestHost {
    private var started: HospitalBackend? = null

    val backend: HospitalBackend
        get() = started ?: HospitalBackend(app().getString(R.string.aes_key)).also {
            started = it
            System.setProperty("bravitro.baseDomain", it.baseDomain)
        }

    fun app(): Application = RuntimeEnvironment.getApplication()

    fun start(): HospitalBackend {
        System.setProperty("java.vm.name", "Dalvik")
        // Pictures the app fetches from the internet (intro slides, YouTube thumbnails) go to a
        // closed local port: nothing leaves this machine.
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", "9")
        }
        System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost")
        val server = backend
        if (FirebaseApp.getApps(app()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.bravitro.firebaseinitprovider")
        }
        return server
    }

    /** Runs the main looper until the condition holds: network answers arrive from other threads. */
    fun waitFor(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; on screen: ${shownTexts()}" }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    fun idle(ms: Long = 2000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
}

/** Every text shown in the activity's windows, dialogs and bottom sheets included. */
fun shownTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun collect(view: android.view.View) {
        if (!view.isShown) return
        if (view is android.widget.TextView) texts.add(view.text.toString())
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    for (root in rootViews()) collect(root)
    return texts
}

fun rootViews(): List<android.view.View> {
    val global = android.view.WindowManagerGlobal.getInstance()
    @Suppress("UNCHECKED_CAST")
    val views = org.robolectric.util.ReflectionHelpers.getField<java.util.ArrayList<android.view.View>>(global, "mViews")
    return views.toList()
}

/** The view with this id in the topmost window that has one (a dialog or sheet over an activity). */
fun <T : android.view.View> find(id: Int): T =
    rootViews().reversed().mapNotNull { it.findViewById<T>(id) }.firstOrNull { it.isShown } ?: error("no view shown with id $id")

fun type(id: Int, text: String) = find<android.widget.EditText>(id).setText(text)

fun click(id: Int) {
    check(find<android.view.View>(id).performClick()) { "view $id is not clickable" }
    TestHost.idle(100)
}

fun listCount(id: Int) = rootViews().reversed().mapNotNull { it.findViewById<androidx.recyclerview.widget.RecyclerView>(id) }.firstOrNull()?.adapter?.itemCount

/** Whether the screen's own loading view is shown: a loader in a list row doesn't count. */
fun screenLoaderShown(): Boolean {
    fun shown(view: android.view.View): Boolean = when {
        !view.isShown || view is androidx.recyclerview.widget.RecyclerView -> false
        view.id == R.id.lavLoading -> true
        view is android.view.ViewGroup -> (0 until view.childCount).any { shown(view.getChildAt(it)) }
        else -> false
    }
    return rootViews().any(::shown)
}

fun waitForText(text: String) = TestHost.waitFor(text) { text in shownTexts() }

/** Logs a new account in through the login screen and opens the home screen it starts. */
fun openHome(backend: backend.HospitalBackend, phone: String, patientId: String? = null, admin: Boolean = false): HomeActivity =
    openHomeController(backend, phone, patientId, admin).get()

fun openHomeController(backend: backend.HospitalBackend, phone: String, patientId: String? = null, admin: Boolean = false):
        org.robolectric.android.controller.ActivityController<HomeActivity> {
    com.bravitro.utils.PreferenceHelper.customPrefs(TestHost.app(), "pref_shared").edit().clear().apply()
    val account = backend.addAccount(phone, "Gita", "pw$phone")
    if (patientId != null) backend.link(account, patientId)
    if (admin) account.userType = "1"
    val login = org.robolectric.Robolectric.buildActivity(com.bravitro.activities.LoginActivity::class.java).setup().get()
    TestHost.idle()
    logIn(phone, "pw$phone")
    val intent = startedIntent(login, HomeActivity::class.java)
    val home = org.robolectric.Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    TestHost.idle()
    return home
}

/** Takes the app offline as Android reports it (no active network); the call it returns reconnects. */
fun goOffline(): () -> Unit {
    val manager = TestHost.app().getSystemService(android.net.ConnectivityManager::class.java)!!
    val network = manager.activeNetworkInfo
    org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(null)
    return { org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(network) }
}

/** Picks an item of the navigation sheet, as a tap on the profile picture and then on the item. */
fun navigate(id: Int) {
    click(R.id.ivProfilePicToolbar)
    TestHost.idle()
    click(id)
    TestHost.idle()
}

/** The next activity started for this class, passing over any other starts (the camera, a link). */
fun startedIntent(activity: android.app.Activity, target: Class<*>, timeoutMs: Long = 10000): android.content.Intent {
    var found: android.content.Intent? = null
    TestHost.waitFor("start of ${target.simpleName}", timeoutMs) {
        while (found == null) {
            val next = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity ?: break
            if (next.component?.className == target.name) found = next
        }
        found != null
    }
    return found!!
}

/** Types the phone number and password into the login panel and taps LOGIN. */
fun logIn(phone: String, password: String) {
    type(R.id.etUserName, phone)
    type(R.id.etPassword, password)
    click(R.id.btnLogin)
}
