package com.bravitro.bottomsheets

import android.app.Dialog
import android.os.Bundle

import com.bravitro.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class AllRoundCornerBottomSheet:BottomSheetDialogFragment() {

    // A sheet the system rebuilds after rotation or a restart has lost the callbacks its caller
    // set, so it closes instead of waiting for a tap it can't pass on.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * Passing theme applies BaseBottomDialog to the dialog itself.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BaseBottomDialog
    }

}
