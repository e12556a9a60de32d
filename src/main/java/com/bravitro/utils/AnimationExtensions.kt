package com.bravitro.utils

import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

//For view animation

fun View.showAnimation(startDelay: Long = 0) {
    // Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
    val handler = Handler()
    handler.postDelayed({
        // Made visible before the animation starts so the slide-in and fade-in can be seen.
        this.visibility = View.VISIBLE
        this.animate()
                .translationY(0f)
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator(3.0f))
                .setDuration(600)
    }, startDelay)

}

/**
 * Vertical slides up 600px; any other direction slides down. Alpha stays 1. The start delay is
 * waited once, by the handler, so the view is hidden just as the slide ends.
 */
fun View.hideAnimation(startDelay: Long = 0, duration: Long = 600, direction: Int = VANI_DIR_HORIZONTAL) {

    Handler().postDelayed({
        when (direction) {
            VANI_DIR_VERTICAL -> {
                this.animate()
                        .translationY(-600f)
                        .setStartDelay(0)
                        .alpha(1f)
                        .setInterpolator(AccelerateInterpolator(3.0f))
                        .setDuration(duration)
            }
            else -> {
                this.animate()
                        .translationY(600f)
                        .setStartDelay(0)
                        .alpha(1f)
                        .setInterpolator(AccelerateInterpolator(3.0f))
                        .setDuration(duration)
            }

        }

    }, startDelay)


    // Hidden once the animation's time has passed; with the defaults that is 0 + 600 ms.
    Handler().postDelayed({
        this.visibility = View.GONE
    }, duration + startDelay)
}
