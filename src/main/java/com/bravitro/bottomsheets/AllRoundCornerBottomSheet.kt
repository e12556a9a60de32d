package com.bravitro.bottomsheets

import android.app.Dialog
import android.os.Bundle

import com.bravitro.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class AllRoundCornerBottomSheet:BottomSheetDialogFragment() {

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
