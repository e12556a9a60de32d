/*
 * Shows a paged list of follow-ups for the selected patient, requested through
 * FollowUpsPresenterImpl, which answers through the FollowUpsView callbacks onFollowUpLoadSuccess,
 * onFollowUpLoadFailure and onNoFollowupFound. Paging state is shared by START_INDEX, COUNT,
 * followUpsList and the scroll listener's pageNumber. Swipe-to-refresh, the retry button and
 * notifyUserChanged each reset all of these to zero and clear the list before calling
 * loadFolloups, so that a new load starts from the first page. EndlessScrollListener calls
 * onRefresh with a page number, and that number becomes the next start index. An empty-state panel
 * and a loading animation are slid and faded in or out as the results arrive.
 */
package com.bravitro.ui.home

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.bravitro.R
import com.bravitro.adapters.FollowUpsGridAdapter
import com.bravitro.dataclasses.FollowUpRequest
import com.bravitro.dataclasses.FollowUpResponse
import com.bravitro.dataclasses.FollowUps
import com.bravitro.listeners.EndlessScrollListener
import com.bravitro.listeners.LabItemClickCallback
import com.bravitro.models.FollowUpsPresenterImpl
import com.bravitro.utils.getSelectedMember
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.views.FollowUpsView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar

class FollowupFragment : Fragment(), EndlessScrollListener.RefreshList, FollowUpsView {
    private lateinit var patientId: String
    lateinit var labItemClickCallback: LabItemClickCallback
    companion object {
        fun newInstance() = FollowupFragment()
    }

     lateinit var rootView : View
    /**
     * START_INDEX is the offset sent with the next request, and COUNT is the page size used to
     * compute it in onRefresh.
     */
    private var START_INDEX = 0
    private var COUNT = 0
    /**
     * Mutated in place and never reassigned, because the adapter is built over this instance in
     * onCreateView; each load appends one page to it.
     */
    private var followUpsList: MutableList<FollowUps> = ArrayList()
    private lateinit var viewModel: HomeViewModel
    private lateinit var followUpAdapter: FollowUpsGridAdapter
    /**
     * Built with this fragment as its RefreshList. Its pageNumber is reset together with
     * START_INDEX, and onFollowUpLoadSuccess tells it whether more pages remain.
     */
    internal val endlessScrollListener = EndlessScrollListener(this)
    private var listSize: Int = 0
    private lateinit var followUpsPresenterImpl: FollowUpsPresenterImpl

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // context!! throws if the fragment is not attached. patientId is replaced later only by
        // notifyUserChanged.
        patientId = getSelectedMember(context!!).patId
        rootView= inflater.inflate(R.layout.home_fragment, container, false)
        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.VISIBLE
        followUpsPresenterImpl = FollowUpsPresenterImpl(context!!,this)
        followUpAdapter = FollowUpsGridAdapter(followUpsList,context!!)

        // A staggered grid with a span count of 1 lays the items out as a single vertical column.
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).layoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).adapter = followUpAdapter
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).addOnScrollListener(endlessScrollListener)
        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.GONE
        (rootView.findViewById<ImageView>(R.id.ivNoResult)).setImageResource(R.drawable.ic_checked)
        (rootView.findViewById<TextView>(R.id.tvNoResult)).text = "No Followups Found"


        // COUNT is read once here, while loadFolloups reads the count again for every request.
        COUNT = getUserDetails(context!!).count
        START_INDEX = 0
        followUpsList.clear()
        endlessScrollListener.pageNumber = 0
        // A pull-to-refresh resets paging and clears the list, then reloads. It also slides the
        // empty panel 600px down while fading it out. view!! is non-null here because this
        // listener only runs after onCreateView has returned.
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).setOnRefreshListener {
            START_INDEX = 0
            endlessScrollListener.pageNumber = 0
            followUpsList.clear()
            view!!.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isRefreshing = true
            loadFolloups()
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).animate().alpha(0f)
                .translationY(600f)
                .setInterpolator(AccelerateInterpolator(3.0f))
                .setDuration(600)

        }
        // The loading indicator and the hidden list below are set after the first request is
        // issued. The load callbacks later restore list visibility or show the empty panel.
        loadFolloups()

        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.VISIBLE
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).visibility = View.GONE
        rootView.findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            START_INDEX = 0
            endlessScrollListener.pageNumber = 0
            followUpsList.clear()
            // Swipe-to-refresh stays disabled during a retry. It is re-enabled by
            // onFollowUpLoadSuccess, onFollowUpLoadFailure and onNoFollowupFound.
            rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isEnabled = false
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility =
                View.VISIBLE
            // This reverses the slide-out done by the failure and no-result callbacks, which left
            // the indicator at translationY 600 and alpha 0. The 1200ms start delay lets the empty
            // panel's 600ms exit finish first.
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading).animate().translationY(0f)
                .setStartDelay(1200)
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator(3.0f))
                .setDuration(600)
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).animate().translationY(600f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator(3.0f))
                .setDuration(600)

            // The request waits 600ms, which matches the duration of the panel's exit animation,
            // so the load starts once the panel is out of view.
            Handler().postDelayed({

                loadFolloups()

            }, 600)
        }


        return rootView
    }

    internal fun loadFolloups() {
        // When offline, no request is made; the failure state is shown with a network snackbar.
        // rootView is used because this also runs from onCreateView, before view is set.
        if (isNetworkAvailable(context!!)) {
            val request = FollowUpRequest()
            request.patId = patientId
            request.startIndex = getStartIndex()
            // The page size comes from the user details on every call. For example, with a count
            // of 10 and START_INDEX 20, the request asks for items 20 to 29.
            request.count = getUserDetails(context!!).count
            followUpsPresenterImpl.loadFolloups(request)
        } else {
            onFollowUpLoadFailure()
            Snackbar.make(
                rootView.findViewById<RecyclerView>(R.id.rvLabResults),
                getString(R.string.error_network),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the HomeViewModel to this fragment's lifecycle.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    /**
     * Stops both loading indicators and re-enables swipe, then appends the returned page to
     * followUpsList. The server's totalCount is given to the adapter as listSize and decides
     * whether paging continues. For example, with totalCount 25 and pages of 10, the list holds 20
     * after two pages, which is below 25, so more pages are requested; after the third page it
     * holds 25 and noMorePages is called. A null followUpList hides the list and shows a snackbar
     * instead.
     */
    override fun onFollowUpLoadSuccess(body: FollowUpResponse) {
        if (view!!.findViewById<LottieAnimationView>(R.id.lavLoading) != null)
            view!!.findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.GONE
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.srlLabResult) != null)
            view!!.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isRefreshing = false
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isEnabled = true
        if (body.followUpList != null) {
            rootView.findViewById<RecyclerView>(R.id.rvLabResults).visibility = View.VISIBLE
            val list = ArrayList<FollowUps>()
            for (i in 0 until  body.followUpList.size) {
                list.add(body.followUpList[i])
            }

            this.followUpsList.addAll(list)
            followUpAdapter.listSize = body.totalCount
            followUpAdapter.notifyDataSetChanged()
            // The comparison uses the accumulated list size, so it stays correct only while every
            // reset path also clears followUpsList.
            if (this.followUpsList.size < body.totalCount)
                endlessScrollListener.notifyMorePages()
            else
                endlessScrollListener.noMorePages()


        } else {
            rootView.findViewById<RecyclerView>(R.id.rvLabResults).visibility = View.GONE
            Snackbar.make(
                view!!.findViewById(R.id.rvLabResults),
                getString(R.string.message_no_folloups),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Hides the list and shows an error snackbar, stops the refresh spinner and re-enables swipe.
     * It then brings in the empty panel with the failure image and text. Offline loads from
     * loadFolloups also end here.
     */
    override fun onFollowUpLoadFailure() {
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).visibility = View.GONE
        Snackbar.make(
            rootView.findViewById(R.id.rvLabResults),
            getString(R.string.error_follow_ups),
            Snackbar.LENGTH_SHORT
        ).show()
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isRefreshing = false
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).visibility = View.GONE
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isRefreshing = false
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isEnabled = true
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility = View.VISIBLE
        (rootView.findViewById<ImageView>(R.id.ivNoResult)).setImageResource(R.drawable.ic_chemistry)
        (rootView.findViewById<TextView>(R.id.tvNoResult)).text = "Failed to Load Followups"

        // The panel waits 600ms, the length of the loader's exit animation below, so it enters
        // only after the loader has left.
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).animate().translationY(0f).alpha(1f)
            .setStartDelay(600)
            .setInterpolator(AccelerateInterpolator(3.0f))
            .setDuration(600);

        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).animate().translationY(600f).alpha(0f)
            .setInterpolator(DecelerateInterpolator(3.0f))
            .setDuration(600);

        // The loader is set to GONE once its 600ms exit animation has finished. Its translationY
        // of 600 is kept, and it slides up from there the next time it is shown.
        Handler().postDelayed({
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                .visibility =
                View.GONE
        }, 600)
    }

    /**
     * Runs the same sequence as the failure path with different image and text, but without a
     * snackbar.
     */
    override fun onNoFollowupFound() {
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).visibility = View.GONE
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isRefreshing = false
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlLabResult).isEnabled = true
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility = View.VISIBLE
        (rootView.findViewById<ImageView>(R.id.ivNoResult)).setImageResource(R.drawable.ic_medical_record)
        (rootView.findViewById<TextView>(R.id.tvNoResult)).text = "You don't have any Followups yet."

        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).animate().translationY(0f).alpha(1f)
            .setInterpolator(DecelerateInterpolator(3.0f))
            .setStartDelay(600)
            .setDuration(600);

        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).animate().translationY(600f).alpha(0f)
            .setInterpolator(AccelerateInterpolator(3.0f))
            .setDuration(600);

        Handler().postDelayed({
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                .visibility =
                View.GONE
        }, 600)
    }

    /**
     * Converts a page number into an offset. For example, page 3 with COUNT 10 gives START_INDEX
     * 30. If COUNT is 0, the offset is 0 for every page.
     */
    override fun onRefresh(pageNumber: Int) {
        START_INDEX = pageNumber * COUNT
        loadFolloups()

    }

    private fun getStartIndex(): Int {
        // Both branches yield START_INDEX unchanged.
        return if (START_INDEX == 0) 0 else START_INDEX
    }

    /**
     * Switches to another patient. It clears the list and paging state, reattaches the layout
     * manager and adapter, and loads the first page.
     */
    fun notifyUserChanged(userId: String) {
        patientId = userId
        followUpsList.clear()
        followUpAdapter.notifyDataSetChanged()
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).removeAllViews()
        START_INDEX = 0
        endlessScrollListener.pageNumber = 0
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).layoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
        rootView.findViewById<RecyclerView>(R.id.rvLabResults).adapter = followUpAdapter

        loadFolloups()

        // When ivNoResult's alpha is above zero, the empty panel is also slid out. In both
        // branches the loader comes back after a 600ms delay.
        if (rootView.findViewById<ImageView>(R.id.ivNoResult).alpha > 0) {
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).animate()
                .translationY(600f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator(3.0f))
                .setDuration(600)

            rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                .visibility = View.VISIBLE
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                .animate()
                .translationY(0f)
                .setStartDelay(600)
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator(3.0f))
                .setDuration(600)
        } else {
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                .visibility = View.VISIBLE
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading).animate()
                .translationY(0f)
                .setStartDelay(600)
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator(3.0f))
                .setDuration(600)
        }
    }

    /**
     * Redraws the adapter from the current followUpsList without making any request.
     */
    fun refreshAdapter() {
        followUpAdapter.notifyDataSetChanged()
    }

}
