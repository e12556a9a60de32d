/*
 * Shows a bottom sheet with a title, a subtitle and two buttons, and passes each button press to
 * bottomSheetCallback.
 */
package com.bravitro.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.bravitro.R
import com.bravitro.listeners.BottomDialogCallback
import com.google.android.material.button.MaterialButton

class DialogBottomsheet(val title: String = "",private val subTitle: String = ""):
    AllRoundCornerBottomSheet() {
    var selectedItem = 0
    /**
     * Must be assigned before either button is pressed, because reading an unset lateinit property
     * throws.
     */
    lateinit var bottomSheetCallback: BottomDialogCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View? {
        val view: View? = inflater.inflate(R.layout.bottom_dialog,container)
        val options = RequestOptions()
        options.centerCrop()
        options.placeholder(R.drawable.ic_user_filled)

        // The title and subtitle default to empty strings, so the labels are blank when the caller
        // gives none.
        view!!.findViewById<TextView>(R.id.tvTitle).apply {
            text = title
        }
        view.findViewById<TextView>(R.id.tvSubtext).apply {
            text = subTitle
        }


        // Each button only reports the press. Whether the sheet closes is up to the callback.
        view.findViewById<MaterialButton>(R.id.btnPositive).setOnClickListener {
            bottomSheetCallback.onPositiveButtonPressed()
        }
        view.findViewById<MaterialButton>(R.id.btnNegative).setOnClickListener {
            bottomSheetCallback.onNegativeButtonPressed()
        }

        return view
    }
}
