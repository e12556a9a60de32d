/*
 * Shows the given family members as a single-column list in a rounded bottom sheet and passes a
 * selection on to the caller. The grid adapter gets this sheet as its MemberSelectCallback, so a
 * tap reaches onMemberSelected. That method closes the sheet and then calls bottomSheetCallback,
 * which the caller must set before any tap. The list is attached only 1500 ms after the view is
 * built, and a loading animation shows until then.
 */
package com.lordavo.hdwallpaper.bottomsheets

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.bravitro.R
import com.bravitro.adapters.FamilyMemberGridAdapter
import com.bravitro.dataclasses.FamilyMember
import com.bravitro.listeners.EndlessScrollListener
import com.bravitro.listeners.MemberSelectCallback
import com.bravitro.utils.PREF_KEY_USER_INFO
import com.bravitro.utils.PREF_NAME_LOGIN
import com.bravitro.utils.PreferenceHelper
import kotlinx.android.synthetic.main.member_select_bottomsheet.view.*

class MemberSelectBottomsheet(val members: List<FamilyMember> = emptyList()) : RoundCornerBottomSheet(),
    EndlessScrollListener.RefreshList, MemberSelectCallback {
    private val endlessScrollListener = EndlessScrollListener(this)
    var selectedItem = 0
    // Lateinit, so reading it before the caller assigns it throws
    // UninitializedPropertyAccessException.
    lateinit var bottomSheetCallback: MemberSelectCallback

    override fun onMemberSelected() {
        // The sheet closes before the outer callback runs, so the caller's handler sees it already
        // dismissed.
        dismiss()
        bottomSheetCallback.onMemberSelected()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.member_select_bottomsheet,
            container
        )
        val requestOptions = RequestOptions()
        requestOptions.centerCrop()
        requestOptions.placeholder(R.drawable.ic_user_filled)
        val loginPrefs = PreferenceHelper.customPrefs(context!!, PREF_NAME_LOGIN)
        loginPrefs.getString(PREF_KEY_USER_INFO, "0")
        // This sheet, not bottomSheetCallback, goes to the adapter, so every tap passes through
        // onMemberSelected.
        val adapter = FamilyMemberGridAdapter(members, context!!, this)
        // One vertical span gives a single-column list.
        view.rvLabResults.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        view.rvLabResults.addOnScrollListener(this.endlessScrollListener)
        // Attach the adapter and hide the loading animation after a short delay
        Handler().postDelayed({
            view.rvLabResults.adapter = adapter
            view.lavLoading.visibility = View.GONE
        }, 1500)

        return view
    }

    // Required by EndlessScrollListener.RefreshList, since this sheet is registered as the scroll
    // listener's target.
    override fun onRefresh(pageNumber: Int) {
    }
}
