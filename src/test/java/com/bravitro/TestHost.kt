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
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    fun idle(ms: Long = 2000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
}
