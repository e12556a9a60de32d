/*
 * Swaps ViewPager's private mScroller field, through reflection, for a FixedSpeedScroller using a
 * DecelerateInterpolator, and keeps that instance so setScrollDuration can forward durations to
 * it. Both constructors run init, so the swap happens at construction.
 */
package com.bravitro.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Field

class CustomSpeedViewpager : ViewPager {
    private var mScroller: FixedSpeedScroller? = null

    /*
     * constructors
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * init(): get ViewPager fields and replace Scroller
     */
    private fun init() {
        try {
            val scrollerField: Field = ViewPager::class.java.getDeclaredField("mScroller")
            // mScroller is private in ViewPager, so access must be opened before set can write it.
            scrollerField.isAccessible = true
            mScroller = FixedSpeedScroller(this.context, DecelerateInterpolator())
            scrollerField.set(this, mScroller)
        } catch (e: Exception) {
        }
    }

    fun setScrollDuration(duration: Int) {
        mScroller!!.setScrollDuration(duration)
    }
}
