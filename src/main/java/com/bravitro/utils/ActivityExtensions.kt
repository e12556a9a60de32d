/*
 * Extension helpers for activities, views and strings: a permission check, fragment add and
 * replace calls whose commit depends on saved state, a fixed-layout translation animation, date
 * reformatting and YouTube thumbnail extraction. addFragmentSafelfy consults existsFragmentByTag
 * and findFragmentByTag before adding.
 */
package com.bravitro.utils

import android.animation.TimeInterpolator
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.bravitro.R

import java.text.SimpleDateFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * True only when every listed permission is granted; with no permissions passed, all() returns
 * true.
 */
fun AppCompatActivity.hasPermissions(vararg permissions: String): Boolean {
    return permissions.all{ ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
}

fun AppCompatActivity.replaceFragmentSafely(
        fragment: Fragment,
        tag: String,
        allowStateLoss: Boolean = false,
        containerViewId: Int,
        enterAnimation: Int = 0,
        exitAnimation: Int = 0,
        popEnterAnimation: Int = 0,
        popExitAnimation: Int = 0
) {
    val ft = supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
            .replace(containerViewId, fragment, tag)

    // After state is saved a plain commit throws, so the transaction commits with state loss only
    // when allowed and is otherwise dropped silently.
    if (!supportFragmentManager.isStateSaved) {
        ft.commit()
    } else if (allowStateLoss) {
        ft.commitAllowingStateLoss()
    }
}

fun <T : Fragment> AppCompatActivity.addFragmentSafelfy(
        fragment: T,
        tag: String,
        allowStateLoss: Boolean = false,
        containerViewId: Int,
        enterAnimation: Int = 0,
        exitAnimation: Int = 0,
        popEnterAnimation: Int = 0,
        popExitAnimation: Int = 0
): T {

    // When a fragment already carries this tag, nothing is added and that existing fragment is
    // returned instead of the argument.
    if (!existsFragmentByTag(tag)) {
        val ft = supportFragmentManager
                .beginTransaction()
        ft.setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)

        ft.add(containerViewId, fragment, tag)

        if (!supportFragmentManager.isStateSaved) {
            ft.commit()
        } else if (allowStateLoss) {
            ft.commitAllowingStateLoss()
        }
        // Returns the argument even when the transaction was dropped because state was saved and
        // allowStateLoss is false.
        return fragment

    } else {
        return findFragmentByTag(tag) as T
    }
}

fun AppCompatActivity.existsFragmentByTag(tag: String): Boolean {
    return supportFragmentManager.findFragmentByTag(tag) != null
}

fun AppCompatActivity.findFragmentByTag(tag: String) =
        supportFragmentManager.findFragmentByTag(tag)

/**
 * Animates not the receiver but the layoutRequestOtpAnim layout found from its root view; position
 * is the translation target on the chosen axis, and any other direction value starts nothing.
 */
fun View.animate(direction: Int, duration: Long, startDelay: Long, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
                 alpha: Float, position: Float) {
    when (direction) {
        VANI_DIR_VERTICAL -> {
            this.rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).animate()
                    .translationY(position)
                    .alpha(alpha)
                    .setInterpolator(interpolator)
                    .setStartDelay(startDelay)
                    .setDuration(duration)
        }
        VANI_DIR_HORIZONTAL -> {
            this.rootView.findViewById<LinearLayout>(R.id.layoutRequestOtpAnim).animate()
                    .translationX(position)
                    .alpha(alpha)
                    .setInterpolator(interpolator)
                    .setStartDelay(startDelay)
                    .setDuration(duration)
        }

    }
}

/**
 * Only the text before the first space is parsed, so 02/14/2019 10:00 gives 14 Feb 2019, month
 * name in the default locale; unparsable text throws ParseException.
 */
fun String.cdFormatMMddyyyyTOddMMMyyyy(): String {
    val format1 = SimpleDateFormat("MM/dd/yyyy")
    val date = format1.parse(this.trim().split(" ")[0])
    return SimpleDateFormat("dd MMM yyyy").format(date)
}

fun String.cdFormatyyyyMMddTOddMMMyyyy(): String {
    val format1 = SimpleDateFormat("yyyy-MM-dd")
    val date = format1.parse(this.trim().split(" ")[0])
    return SimpleDateFormat("dd MMM yyyy").format(date)
}

fun String.cdFormatddMMyyyyTOddMMMyyyy(): String {
    val format1 = SimpleDateFormat("dd/MM/yyyy")
    val date = format1.parse(this.trim().split(" ")[0])
    return SimpleDateFormat("dd MMM yyyy").format(date)
}

/**
 * Same parse as above but yields year first: 14/02/2019 gives 2019-02-14.
 */
fun String.cdFormatddMMyyyyTOyyyyMMdd(): String {
    val format1 = SimpleDateFormat("dd/MM/yyyy")
    val date = format1.parse(this.trim().split(" ")[0])
    return SimpleDateFormat("yyyy-MM-dd").format(date)
}

fun String.getYouTubeThumb(): String {

    val pattern = "https:\\/\\/(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)"

    val compiledPattern: Pattern = Pattern.compile(pattern);

    val matcher: Matcher = compiledPattern.matcher(this)

    // Group 1 is the video id, the characters after the path up to the first &, #, ? or newline;
    // with no match the literal "error" is returned.
    if (matcher.find()) {
        return "https://img.youtube.com/vi/${matcher.group(1)}/0.jpg"
    }
    return "error"
}
