/*
 * Tints a TextView's compound drawables with one color resource and title-cases space-separated
 * words.
 */
package com.bravitro.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun TextView.setDrawableColor(@ColorRes color: Int) {
    compoundDrawables.filterNotNull().forEach {
        it.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
    }
}

/**
 * Splits on single spaces only, so "hELLO wORLD" becomes "Hello World" while double spaces keep an
 * empty word.
 */
fun String.capitalizeWords(): String = split(" ").map { it.toLowerCase().capitalize() }.joinToString(" ")
