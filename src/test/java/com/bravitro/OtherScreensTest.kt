/*
 * Starts LabResultDetailsActivity, IntroActivity and MainActivity each from a plain intent and
 * checks what they show once the main looper has run. The bundled lab report shows its rows and
 * texts. The intro logo ends fully opaque, and its four-slide pager stays in step with the tab
 * indicator. The begin button grows and moves down when tapped.
 */
package com.bravitro

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bravitro.activities.LabResultDetailsActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Lab result details, the intro and the main screen, each started by an intent as another app
 * would start it.
 */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    @Before
    fun setUp() {
        TestHost.start()
    }

    /**
     * setup creates, starts and resumes the activity before it is returned.
     */
    private fun <T : android.app.Activity> open(activity: Class<T>): T =
        Robolectric.buildActivity(activity, Intent(TestHost.app(), activity)).setup().get()

    @Test
    fun labResultDetailsFromTheBundledAsset() {
        open(LabResultDetailsActivity::class.java)
        TestHost.idle()
        // The details come from an asset bundled with the app, so this count needs no backend
        // call.
        assertEquals(8, listCount(R.id.rvLabResults))
        assertTrue("COMPLETE BLOOD COUNT" in shownTexts())
        assertTrue("Result: 13.8 g/dL" in shownTexts())
        assertTrue("Normal Value: 40 - 75 %" in shownTexts())
    }

    @Test
    fun introAnimatesThenSlides() {
        val intro = open(IntroActivity::class.java)
        // 8000 ms of looper time lets the logo animation run to its end before the alpha and the
        // slides are read.
        TestHost.idle(8000)
        assertEquals(1f, intro.findViewById<View>(R.id.ivIntroLogo)!!.alpha)
        assertTrue("Welcome" in shownTexts())
        val pager = intro.findViewById<ViewPager>(R.id.viewPagerIntroSlider)!!
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, intro.findViewById<TabLayout>(R.id.viewPagerIndicator)!!.tabCount)
        pager.currentItem = 2
        TestHost.idle(2000)
        assertEquals(2, intro.findViewById<TabLayout>(R.id.viewPagerIndicator)!!.selectedTabPosition)
        assertTrue(pager.getChildAt(pager.childCount - 1).findViewById<View>(R.id.ivSliderImage) != null)
    }

    @Test
    fun beginMovesTheButton() {
        val main = open(MainActivity::class.java)
        TestHost.idle()
        val begin = main.findViewById<View>(R.id.btnBegin)!!
        val widthBefore = begin.width
        val bottomBefore = begin.bottom
        click(R.id.btnBegin)
        // 4000 ms lets the button's animation finish; its width and bottom are compared with the
        // values read before the tap.
        TestHost.idle(4000)
        assertTrue(begin.width > widthBefore)
        assertTrue(begin.bottom > bottomBefore)
    }
}
