/*
 * Shows the selected member's lab results as a single-column list that loads one page at a time
 * and has a slide-in panel for offline, failed or empty states. Each load builds a request from
 * patientId, START_INDEX and COUNT and hands it to LabResultImpl. The answer comes back through
 * the LabresultView callbacks: onLabLoadSuccess, onLabLoadFailure or onEmptyResult.
 * EndlessScrollListener asks for later pages through onRefresh. Every reload path first resets
 * START_INDEX, the listener's pageNumber and labResults, then calls getLabResults.
 * Swipe-to-refresh stays disabled while a request is in flight, and each callback turns it back
 * on.
 */
package com.bravitro.ui.home

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.adapters.LabResultsGridAdapter
import com.bravitro.dataclasses.LabResult
import com.bravitro.dataclasses.LabResultRequest
import com.bravitro.dataclasses.LabResultResponse
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.listeners.EndlessScrollListener
import com.bravitro.listeners.LabItemClickCallback
import com.bravitro.models.LabResultImpl
import com.bravitro.utils.CO_SUB_CODE
import com.bravitro.utils.HOSPITAL_CO_CODE
import com.bravitro.utils.getSelectedMember
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.views.LabresultView
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.home_fragment.*
import kotlinx.android.synthetic.main.home_fragment.view.*

class HomeFragment : Fragment(),EndlessScrollListener.RefreshList,LabItemClickCallback,LabresultView {
    // Set from the selected member in onCreateView and replaced by notifyUserChanged; it is sent
    // as pat_Id in every request.
    private lateinit var patientId: String
    // Page size. START_INDEX is derived from it, so page 3 starts at offset 30.
    private  var COUNT: Int = 10
    // Offset sent with the next request. Each reload path resets it to 0 together with the
    // listener's pageNumber and a cleared list, so new pages are not appended after stale ones.
    internal var START_INDEX: Int = 0
    private var loginUserDetails: LoginResponse? = null
    private var userInfo: String? = null
    // Each LabResultsGridAdapter is built with this same list object, and the code only mutates it
    // in place, never reassigning it, so results appended here reach the adapter.
    internal var labResults:MutableList<LabResult> = mutableListOf()
    private lateinit var labResultAdapter: LabResultsGridAdapter
    private lateinit var labResultPresenterImpl: LabResultImpl
    // A single request object is reused, and getLabResults overwrites all its fields before each
    // call.
    private var labResultRequest: LabResultRequest = LabResultRequest()
    // The listener is built with this fragment as its RefreshList, so scrolling near the end calls
    // onRefresh with the next page number.
    val endlessScrollListener= EndlessScrollListener(this)
    lateinit var rootView: View
    private var isUserCahanged=false
    lateinit var labItemClickCallback: LabItemClickCallback

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // context!! throws if the fragment is not attached when the view is created.
        patientId = getSelectedMember(context!!).patId
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        rootView = inflater.inflate(R.layout.home_fragment, container, false)
        labResultAdapter= LabResultsGridAdapter(labResults,context!!,this)
        rootView.rvLabResults.layoutManager= StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL)
        rootView.rvLabResults.adapter=labResultAdapter

        rootView.rvLabResults.addOnScrollListener(endlessScrollListener)
        // The no-result panel starts 400 px below its place; the state callbacks reveal it by
        // animating translationY back to 0.
        rootView.layoutNoResult.translationY=400f
        labResultPresenterImpl= LabResultImpl(context!!,this)

        START_INDEX = 0
        labResults.clear()
        endlessScrollListener.pageNumber=0
        // Swipe-to-refresh reloads from page 0 and resets the adapter's listSize before new data
        // arrives. It also slides the no-result panel away in case it is showing.
        rootView.srlLabResult.setOnRefreshListener {
            START_INDEX = 0
            endlessScrollListener.pageNumber=0
            labResults.clear()
            getLabResults()
            rootView.srlLabResult!!.isRefreshing=true
            labResultAdapter.listSize = 0

            rootView.layoutNoResult.animate().translationY(600f).alpha(0f).setDuration(600).setInterpolator(AccelerateInterpolator(3f))
        }

        rootView.btnRetry.setOnClickListener {
            START_INDEX = 0
            endlessScrollListener.pageNumber=0
            labResults.clear()
            // Swipe stays disabled until one of the load callbacks re-enables it.
            rootView.srlLabResult.isEnabled=false
            rootView.lavLoading.visibility=View.VISIBLE
            // The loading view fades in only after a 1200 ms delay, once the no-result panel below
            // has slid out.
            rootView.lavLoading.animate().translationY(0f).setStartDelay(1200).alpha(1f).setDuration(600).setInterpolator(DecelerateInterpolator(3f))
            rootView.layoutNoResult.animate().alpha(0f).translationY(600f).setDuration(600).setInterpolator(AccelerateInterpolator(3f))
            // Waits 600 ms, the length of the panel's slide-out, before sending the request, if the
            // fragment is still attached by then.
            Handler().postDelayed({
                if (context != null) getLabResults()
            },600)
        }

        // Initial state: loading animation visible, list hidden and swipe disabled until the first
        // callback arrives.
        rootView.lavLoading.visibility=View.VISIBLE
        rootView.rvLabResults.visibility=View.GONE
        rootView.srlLabResult.isEnabled=false

        // The family icon is shown only when the host activity has at least one member; the cast
        // throws if the host is not HomeActivity.
        if ((activity as HomeActivity).memberList!=null&&(activity as HomeActivity).memberList.size>0){
            (activity as HomeActivity).setFamilyiconVisible()
        }

        getLabResults()
        return rootView
    }

    // Delegates the click, together with the tapped icon view, to the host activity.
    override fun onLabResultItemClicked(ivIcon: View, labResult: LabResult) {
        (activity as HomeActivity).onLabResultItemClicked(ivIcon,labResult)
    }

    // The scroll listener calls this with a page number, e.g. page 2 gives START_INDEX 20. Swipe
    // is disabled until that page's callback.
    override fun onRefresh( pageNumber: Int) {
        START_INDEX = pageNumber * COUNT
        getLabResults()
        rootView.srlLabResult.isEnabled=false
    }

    private lateinit var viewModel: HomeViewModel

    companion object {
        fun newInstance() = HomeFragment()
    }

    // Switches the list to another patient. It clears the shared list, rebuilds the layout manager
    // and adapter, and reloads from offset 0. If the no-result panel is showing (ivNoResult alpha
    // above 0), it slides the panel out first. Both branches fade the loading view in after 600
    // ms.
    fun  notifyUserChanged(userId:String){
        patientId=userId
        labResults.clear()
        labResultAdapter.notifyDataSetChanged()
        rootView.rvLabResults.removeAllViews()
        START_INDEX=0
        endlessScrollListener.pageNumber=0
        rootView.rvLabResults.layoutManager= StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL)
        labResultAdapter=LabResultsGridAdapter(labResults,context!!,this)
        rootView.rvLabResults.adapter=labResultAdapter
        getLabResults()
        if (rootView.ivNoResult.alpha>0){
            rootView.layoutNoResult.animate().translationY(600f).alpha(0f).setDuration(600).setInterpolator(AccelerateInterpolator(3f))
            rootView.lavLoading.visibility=View.VISIBLE
            rootView.lavLoading.animate().translationY(0f).alpha(1f).setStartDelay(600).setDuration(600).setInterpolator(DecelerateInterpolator(3f))
        }else{
            rootView.lavLoading.visibility=View.VISIBLE

            rootView.lavLoading.animate().translationY(0f).alpha(1f).setStartDelay(600).setDuration(600).setInterpolator(DecelerateInterpolator(3f))
        }
    }

    // Both branches yield START_INDEX.
    private fun getStartIndex(): Int {
        return if (START_INDEX == 0) 0 else START_INDEX
    }

    // Reads patientId and START_INDEX at call time, so callers set them first. When offline, no
    // request is sent and no callback follows; the network panel is shown instead.
    fun getLabResults() {
        if (context!!.isNetworkAvailable()){
            labResultRequest.pat_Id=patientId
            labResultRequest.co_code=HOSPITAL_CO_CODE
            labResultRequest.co_sub_code=CO_SUB_CODE
            labResultRequest.count=COUNT
            labResultRequest.startIndex= getStartIndex()
            labResultRequest.password="PASSWORD_PLACEHOLDER"

            labResultPresenterImpl.getLabResults(labResultRequest)
        }else{
            rootView.lavLoading.visibility=View.GONE
            rootView.layoutNoResult.visibility=View.VISIBLE
            rootView.ivNoResult.setImageResource(R.drawable.ic_worldwide)
            rootView.tvNoResult.setText("Please check your network connection")
            rootView.layoutNoResult.animate().translationY(0f).alpha(1f).setDuration(600).setInterpolator(AccelerateInterpolator(3f))
        }
    }

    // The synthetic view lookups can be null once the fragment's view is gone, hence the checks.
    // body!! throws on a null response.
    override fun onLabLoadSuccess(body: LabResultResponse?) {
        if (srlLabResult!=null) {
            srlLabResult.isRefreshing=false
        }
        if (lavLoading!=null) {
            lavLoading.visibility=View.GONE
        }
        rootView.srlLabResult.isEnabled=true
        val labresultList=body!!.labresultList
        if (labresultList!=null) {
            rootView.rvLabResults.visibility=View.VISIBLE
            val list=mutableListOf<LabResult>()
            for (i in labresultList.indices){
                list.add(labresultList[i])
            }

            // Appends the page, and listSize becomes the server total. Example: a total of 25
            // gives pages of 10, 10 and 5; after the third, 25 is not below 25, so noMorePages
            // stops further paging.
            labResults.addAll(list)
            labResultAdapter.listSize = body.totalCount
            (rootView.rvLabResults.adapter!! as LabResultsGridAdapter).listSize = body.totalCount
            labResultAdapter.notifyDataSetChanged()
            rootView.rvLabResults.adapter!!.notifyDataSetChanged()

            if (labResults.size<body.totalCount){
                endlessScrollListener.notifyMorePages()
            }else{
                endlessScrollListener.noMorePages()
            }
        }else{
            // A response without a list hides the list and shows a snackbar, and the scroll
            // listener is not updated.
            rootView.rvLabResults.visibility=View.GONE
            Snackbar.make(rvLabResults,this.getString(R.string.message_lab_results),Snackbar.LENGTH_SHORT).show()
        }
    }

    // The failure panel fades in after a 600 ms delay while the loading view slides out. The
    // delayed post then hides the loading view once that slide has finished.
    override fun onLabLoadFailure() {
        rootView.rvLabResults.visibility=View.GONE
        rootView.srlLabResult!!.isRefreshing=false
        rootView.srlLabResult.isEnabled=true

        rootView.layoutNoResult.visibility=View.VISIBLE
        rootView.ivNoResult.setImageResource(R.drawable.ic_chemistry)
        rootView.tvNoResult.setText("Failed to Load Lab Results")
        rootView.layoutNoResult.animate().translationY(0f).alpha(1f).setStartDelay(600).setDuration(600).setInterpolator(AccelerateInterpolator(3f))
        rootView.lavLoading.animate().translationY(600f).setDuration(600).alpha(0f).setInterpolator(DecelerateInterpolator(3f))
        Handler().postDelayed({
            rootView.lavLoading.visibility=View.GONE
            },600)
    }

    // Same panel sequence as a failure, but with the empty-records image and message.
    override fun onEmptyResult() {
        rootView.rvLabResults.visibility=View.GONE
        rootView.srlLabResult!!.isRefreshing=false
        rootView.srlLabResult.isEnabled=true
        rootView.layoutNoResult.visibility=View.VISIBLE
        rootView.ivNoResult.setImageResource(R.drawable.ic_medical_record)
        rootView.tvNoResult.setText("You don't have any Lab Results yet.")
        rootView.layoutNoResult.animate().translationY(0f).setStartDelay(600).alpha(1f).setDuration(600).setInterpolator(DecelerateInterpolator(3f))
        rootView.lavLoading.animate().translationY(600f).alpha(0f).setDuration(600).setInterpolator(AccelerateInterpolator(3f))
        Handler().postDelayed({
            rootView.lavLoading.visibility=View.GONE
        },600)

    }

    // Redraws the current items without changing the list or the paging state.
    fun refreshAdapter() {
        labResultAdapter.notifyDataSetChanged()
    }

}
