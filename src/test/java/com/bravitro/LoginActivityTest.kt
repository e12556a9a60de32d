/*
 * Checks that LoginActivity, started with no extras after TestHost.start, shows the sign-in panel
 * with its LOGIN button and keeps the sign-up panel gone.
 */
package com.bravitro

import android.view.View
import android.widget.TextView
import com.bravitro.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        TestHost.start()
    }

    @Test
    fun launcherOpensOnTheLoginPanel() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Running the main looper lets posted start-up work finish before visibility is read.
        TestHost.idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.signinContainer)!!.visibility)
        assertEquals("LOGIN", activity.findViewById<TextView>(R.id.btnLogin)!!.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.signupContainer)!!.visibility)
    }
}
