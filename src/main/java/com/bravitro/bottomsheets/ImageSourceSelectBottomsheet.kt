/*
 * Shows a bottom sheet with camera and gallery icons and tells the listener which one the user
 * taps.
 */
package com.bravitro.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.bravitro.R

/**
 * The listener is a var, so it can also be set after the sheet is built.
 */
class ImageSourceSelectBottomsheet(var imageSourceSelectedListener: OnImageSourceSelectedListener? = null):
    AllRoundCornerBottomSheet() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View? {
        val view: View? = inflater.inflate(R.layout.image_source_select_bottom_dialog,container)
        val options = RequestOptions()
        options.centerCrop()
        options.placeholder(R.drawable.ic_user_filled)

        // With no listener set, taps on either icon do nothing.
        view!!.findViewById<ImageView>(R.id.ivCamera).setOnClickListener {
            imageSourceSelectedListener?.onCameraSourceSelected()
        }
        view.findViewById<ImageView>(R.id.ivGallery).setOnClickListener {
            imageSourceSelectedListener?.onGallerySourceSelected()
        }

        return view
    }
}
