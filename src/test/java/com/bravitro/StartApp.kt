package com.bravitro

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start: opens the app as a launcher would, with the backend stand-in running on localhost,
 * prints the texts on the screen and writes target/screenshot.png. Run by the README's start
 * command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class StartApp {

    @Test
    fun start() {
        val backend = TestHost.start()
        println("Backend stand-in listening at ${backend.baseDomain}")
        val launch = TestHost.app().packageManager.getLaunchIntentForPackage(TestHost.app().packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
        TestHost.idle(3000)
        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) {
            val hint = if (view is EditText && view.hint != null) " [${view.hint}]" else ""
            if (view.text.isNotEmpty() || hint.isNotEmpty()) println("  ${view.text}$hint")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
