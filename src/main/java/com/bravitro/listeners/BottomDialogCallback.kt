/*
 * Declares callbacks for a dialog's positive and negative button presses.
 */
package com.bravitro.listeners

interface BottomDialogCallback {
    fun onPositiveButtonPressed()
    fun onNegativeButtonPressed()
}
