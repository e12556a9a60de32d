/*
 * Shows a paged, single-column list of events and lets an admin add, edit and delete them. Each
 * page comes from EventsListPresenterImpl and is appended to eventlist, which the adapter reads.
 * Five paths restart the list from the first page by resetting START_INDEX, the scroll listener's
 * pageNumber and eventlist, then calling loadEvents: first creation, pull-to-refresh, retry, a
 * successful return from AddEventActivity and a successful delete. Further pages are requested
 * when EndlessScrollListener calls onRefresh. A delete is two steps: ondeleterequesttaken stores
 * the event id and shows a warning dialog, and deleteEvent later sends that id through
 * SaveEventPresenterImpl.
 */
package com.bravitro.ui.Events

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.request.RequestOptions
import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.activities.AddEventActivity
import com.bravitro.adapters.EventsAdapter
import com.bravitro.dataclasses.EventRequest
import com.bravitro.dataclasses.EventsList
import com.bravitro.dataclasses.EventsResponse
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.dataclasses.SaveEventResponse
import com.bravitro.dataclasses.SaveEvents
import com.bravitro.listeners.EndlessScrollListener
import com.bravitro.listeners.EventEditListener
import com.bravitro.models.EventsListPresenterImpl
import com.bravitro.models.SaveEventPresenterImpl
import com.bravitro.utils.hideAnimation
import com.bravitro.utils.showAnimation
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.isNetworkAvailable
import com.bravitro.views.EventsListView
import com.bravitro.views.SaveEventView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

class EventListFragment : Fragment(), EventsListView, EndlessScrollListener.RefreshList,
    EventEditListener, SaveEventView {
    companion object {
        fun newInstance(): EventListFragment {
            return EventListFragment()
        }
    }

    lateinit var rootView: View
    /**
     * Page size, copied from userDetails.count in onCreateView; it is used only to work out the
     * start offset in onRefresh.
     */
    private var COUNT = 0
    /**
     * Offset of the first item to request; 0 means the first page.
     */
    private var START_INDEX = 0
    /**
     * The same list instance is given to the adapter in setRecyclerList, and the code only clears
     * it or appends to it, never replaces it.
     */
    private var eventlist= mutableListOf<EventsList>()
    /**
     * Takes this fragment as its RefreshList callback, so scrolling near the end leads to
     * onRefresh.
     */
    private val endlessScrollListener = EndlessScrollListener(this)
    /**
     * Id from the last delete request, kept until deleteEvent sends it; it stays 0 until a delete
     * is requested.
     */
    private var eventId = 0
    lateinit var eventAdapter: EventsAdapter
    lateinit var eventPresenterImpl: EventsListPresenterImpl
    private lateinit var saveEventPresenterImpl: SaveEventPresenterImpl
    private lateinit var userDetails: LoginResponse


    /**
     * Glide options handed to the adapter, so they must be built before setRecyclerList runs.
     */
    private lateinit var options: RequestOptions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        options = RequestOptions()
        options.centerCrop()
        options.placeholder(R.drawable.ic_user_filled)
        userDetails = requireContext().getUserDetails()
        saveEventPresenterImpl = SaveEventPresenterImpl(requireContext(), this)

        rootView = inflater.inflate(R.layout.fragment_event_list, container, false)
        // Must run before loadEvents, because it creates eventPresenterImpl, which loadEvents
        // uses.
        setRecyclerList()
        COUNT = userDetails.count
        START_INDEX = 0
        eventlist.clear()
        endlessScrollListener.pageNumber = 0
        loadEvents()
        // The admin flag is compared as the string "1"; only admins get the add button.
        if (userDetails.isAdmin=="1"){
            (activity as? HomeActivity)?.showFab()
        }
        else
            (activity as? HomeActivity)?.hideFab()

        // Hides the list container while reloading; onEventsSuccess makes it visible again.
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).setOnRefreshListener {
            START_INDEX = 0
            endlessScrollListener.pageNumber = 0
            eventlist.clear()
            rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).isRefreshing = true
            loadEvents()
            rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()
        }
        rootView.findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            START_INDEX = 0
            endlessScrollListener.pageNumber = 0
            eventlist.clear()
            // Swipe-to-refresh stays disabled during a retry until onEventsSuccess turns it back
            // on.
            rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).isEnabled = false
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()
            // Passes 600 as the delay for the loading animation.
            loadEvents(600)
        }
        rootView.findViewById<RecyclerView>(R.id.rvEvents).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // For admins the FAB hides while the list scrolls down (dy > 0) and reappears on
                // any other scroll.
                if (userDetails.isAdmin == "1") {
                    if (dy > 0) { // scrolled down so hide

                        (activity as? HomeActivity)?.hideFab()
                    } else {
                        (activity as? HomeActivity)?.showFab()
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })


        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        (activity as? HomeActivity)?.hideFab()
    }
    private fun setRecyclerList() {

        // A staggered grid with one span acts as a single vertical column.
        rootView.findViewById<RecyclerView>(R.id.rvEvents).layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        eventPresenterImpl = EventsListPresenterImpl(requireContext(), this)
        eventAdapter = EventsAdapter(eventlist, requireContext(),this,options)
        rootView.findViewById<RecyclerView>(R.id.rvEvents).adapter = eventAdapter
        rootView.findViewById<RecyclerView>(R.id.rvEvents).addOnScrollListener(endlessScrollListener)
    }

    /**
     * Offline, no request is made and the no-result panel shows a network message. isFromScroll
     * skips the full-screen loading animation for later pages.
     */
    private fun loadEvents(animDelay: Long = 0,isFromScroll: Boolean = false) {
        if (requireContext().isNetworkAvailable()) {
            if (!isFromScroll) {
                rootView.findViewById<LottieAnimationView>(R.id.lavLoading).showAnimation(animDelay)
            }
            val request=EventRequest()

            request.startIndex=getStartIndex()
            // The page size is read from userDetails each time, not from COUNT.
            request.count=userDetails.count
            eventPresenterImpl.getEvents(request)
        } else {
            rootView.findViewById<ImageView>(R.id.ivNoResult)
                .setImageResource(R.drawable.ic_worldwide)
            rootView.findViewById<TextView>(R.id.tvNoResult).text =
                "Please check your network connection"
            rootView.findViewById<LottieAnimationView>(R.id.lavLoading).hideAnimation()
            rootView.findViewById<LinearLayout>(R.id.layoutNoResult).showAnimation(600)
        }
    }

    /**
     * Appends the returned page to eventlist and refreshes the whole adapter.
     */
    override fun onEventsSuccess(body: EventsResponse?) {

        if (rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).visibility == View.GONE)
            rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).visibility = View.VISIBLE
        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).hideAnimation()
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlEvents).isRefreshing = false
        // Turned back on after a retry, which turns it off.
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlEvents).isEnabled = true

        if (body!!.eventsList != null) {
            rootView.findViewById<RecyclerView>(R.id.rvEvents).visibility = View.VISIBLE
            val list = arrayListOf<EventsList>()
            for (i in 0 until body.eventsList.size) {
                list.add(body.eventsList[i])
            }

            eventlist.addAll(list)
            // Example: with totalCount 25 and pages of 10, the list holds 10, 20, then 25 items.
            // At 25 the check below calls noMorePages and paging stops.
            eventAdapter.listSize = body.totalCount
            eventAdapter.notifyDataSetChanged()
            if(eventlist.size>=body.totalCount)
            {
                endlessScrollListener.noMorePages()
            }

        } else {
            // A missing eventsList hides the list and shows a snackbar instead of appending.
            rootView.findViewById<RecyclerView>(R.id.rvEvents).visibility = View.GONE
            Snackbar.make(
                requireView().findViewById(R.id.rvEvents),
                getString(R.string.message_no_folloups),
                Snackbar.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Stops the refresh spinner and loader and shows the no-result panel with its retry button.
     */
    override fun onEventsfailed() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.srlEvents) != null)
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlEvents).isRefreshing =
                false
        rootView.findViewById<LottieAnimationView>(R.id.lavLoading).hideAnimation()
        rootView.findViewById<LinearLayout>(R.id.layoutNoResult).showAnimation(600)
    }

    /**
     * Example: COUNT 10 and pageNumber 2 give START_INDEX 20, then that page is loaded without the
     * full loader.
     */
    override fun onRefresh(pageNumber: Int) {
        START_INDEX = COUNT * pageNumber
        loadEvents(isFromScroll = true)

    }

    private fun getStartIndex(): Int {
        return if (START_INDEX == 0) 0 else START_INDEX
    }

    /**
     * Sends the selected event to AddEventActivity as JSON under the "event" extra. It uses
     * request code 100, the same code as addEventRequest.
     */
    override fun onEventEditRequestTaken(selectedEvent: EventsList) {
        val intent = Intent(context, AddEventActivity::class.java)
        val eventDatastring = Gson().toJson(selectedEvent)

        intent.putExtra("event",eventDatastring)
        startActivityForResult(intent,100)
    }

    /**
     * After either an add or an edit returns RESULT_OK, the list is cleared and reloaded from the
     * first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == android.app.Activity.RESULT_OK) {
            eventlist.clear()
            eventAdapter.notifyDataSetChanged()
            START_INDEX = 0
            endlessScrollListener.pageNumber = 0
            loadEvents()
            if (rootView.findViewById<LinearLayout>(R.id.layoutNoResult).visibility == View.VISIBLE)
                rootView.findViewById<LinearLayout>(R.id.layoutNoResult).hideAnimation()
        }
    }

    fun addEventRequest() {
        val i = Intent(context, AddEventActivity::class.java)
        startActivityForResult(i,100)
    }


    /**
     * A delete is sent as a save with eventStatus "D", the stored eventId and Uri.EMPTY as the
     * uri.
     */
    fun deleteEvent() {
        if (requireContext().isNetworkAvailable()) {
            var uri: Uri= Uri.EMPTY
            val eventRequest=SaveEvents()
            eventRequest.eventStatus= "D"
            eventRequest.eventId=eventId

            saveEventPresenterImpl.saveEvent(eventRequest,uri)
        } else {
            Snackbar.make(
                requireView().findViewById(R.id.rvEvents),
                getString(R.string.error_network),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Stores the id first so that deleteEvent can use it once the dialog (type 3) is confirmed.
     */
    override fun ondeleterequesttaken(eventIdNumber: Int) {
        eventId=eventIdNumber
        (activity as? HomeActivity)?.showWarningDialogue(
            getString(R.string.info_delete_event_head),
            getString(R.string.warning_delete_event),
            3
        )
    }

    /**
     * Runs on the UI thread through runOnUiThread: it shows the deleted message, then clears and
     * reloads from the first page.
     */
    override fun onEventSaved(body: SaveEventResponse) = requireActivity().runOnUiThread {
        Snackbar.make(
            requireView().findViewById(R.id.rvEvents),
            getString(R.string.info_event_deleted),
            Snackbar.LENGTH_SHORT
        ).show()
        eventlist.clear()
        eventAdapter.notifyDataSetChanged()
        START_INDEX = 0
        endlessScrollListener.pageNumber = 0
        loadEvents()
    }

    /**
     * On failure only a snackbar appears; the list and eventId are left as they were.
     */
    override fun onEventNotSaved() {
        Snackbar.make(
            requireView().findViewById(R.id.rvEvents),
            getString(R.string.error_event_delete),
            Snackbar.LENGTH_SHORT
        ).show()
    }
}
