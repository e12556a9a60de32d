/*
 * Callbacks for the image source a user picks in the sheet.
 */
package com.bravitro.bottomsheets

interface OnImageSourceSelectedListener {
    public fun onCameraSourceSelected()
    public fun onGallerySourceSelected()
}
