/*
 * Shows a title and a single-column list of strings in a rounded bottom sheet. The caller chains
 * setTitleFluent, setListener and setArrayList, and each returns the same instance. onCreateView
 * then calls setupValue, which builds a BottomSheetAdapter from listItems, the listener and this
 * sheet. Through that adapter, the listener's onBottomSheetItemSelected can receive the sheet, the
 * item text and its position. setListener must run before the view is created, because setupValue
 * reads the lateinit listener.
 */
package com.lordavo.hdwallpaper.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.bravitro.R
import com.bravitro.RegistrationActivity
import com.bravitro.adapters.BottomSheetAdapter
import com.bravitro.listeners.EndlessScrollListener
import com.bravitro.utils.PREF_NAME_LOGIN
import com.bravitro.utils.PreferenceHelper
import kotlinx.android.synthetic.main.bottom_sheet.view.*

class NormalBottomsheet : RoundCornerBottomSheet(), EndlessScrollListener.RefreshList {
    // Starts empty, so a sheet shown without setArrayList lists nothing.
    var listItems: List<String> = ArrayList()
    // While it stays empty, setupValue leaves the layout's heading text as inflated.
    var title: String = ""
    private lateinit var singleItemSelectListener: ItemselectedListener
    private val endlessScrollListener = EndlessScrollListener(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.bottom_sheet,
            container
        )
        val requestOptions = RequestOptions()
        requestOptions.centerCrop()
        PreferenceHelper.customPrefs(context!!, PREF_NAME_LOGIN)
        setupValue(view)
        return view
    }

    private var isAlreadyShown = false
    fun setTitleFluent(title: String): NormalBottomsheet {
        this.title = title
        return this@NormalBottomsheet
    }

    // Takes only RegistrationActivity, and that class must implement ItemselectedListener for the
    // assignment to compile.
    fun setListener(singleItemSelectListener: RegistrationActivity): NormalBottomsheet {
        this.singleItemSelectListener = singleItemSelectListener
        return this@NormalBottomsheet
    }

    fun setArrayList(values: List<String>): NormalBottomsheet {
        // Copies into a new ArrayList, so later changes to the caller's list do not alter what the
        // sheet shows.
        listItems = ArrayList(values)
        return this@NormalBottomsheet
    }

    private fun setupValue(view: View) {
        // Passes this sheet to the adapter so the adapter can hand it back with each selection.
        val adapter = BottomSheetAdapter(listItems, singleItemSelectListener, this)
        if (title.isNotEmpty()) {
            view.tvBottomHead.text = title
        }
        if (listItems != null) {
            // One vertical span gives a single-column list.
            view.rvBottomList.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            view.rvBottomList.adapter = adapter
            view.rvBottomList.addOnScrollListener(endlessScrollListener)
        }
    }

    override fun onRefresh(pageNumber: Int) {
    }

    // Receives the chosen item's text and position, along with the sheet that showed it.
    interface ItemselectedListener {
        fun onBottomSheetItemSelected(sheetDialog: NormalBottomsheet, name: String, position: Int)
    }
}
