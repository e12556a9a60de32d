package com.lordavo.hdwallpaper.bottomsheets

import android.app.Dialog
import android.os.Bundle
import com.bravitro.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class RoundCornerBottomSheet : BottomSheetDialogFragment() {

    /**
     * Builds the dialog with getTheme(), so every subclass gets the same style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int = R.style.BaseBottomSheetDialog

}
