/*
 * Shows a scrolling list of events between a header row and a footer row, loads each event's
 * picture with Glide, and sends edit and delete taps to an EventEditListener. getItemCount and
 * getItemViewType lay out the positions, onCreateViewHolder inflates one layout per type, and
 * onBindViewHolder fills each holder. Event rows subtract one from the position to index
 * eventsList. Rows slide up from below the screen the first time they appear, tracked by
 * lastPosition. The caller sets listSize, which the footer compares with its own position to
 * choose between a loading animation and an end marker.
 */
package com.bravitro.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.bravitro.R
import com.bravitro.RestApi
import com.bravitro.dataclasses.EventsList
import com.bravitro.dataclasses.LoginResponse
import com.bravitro.listeners.EventEditListener
import com.bravitro.utils.getSelectedMember
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.getYouTubeThumb

class EventsAdapter(private val eventsList: List<EventsList>, private val context: Context, private var eventEditListener: EventEditListener, options: RequestOptions
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any code other
     * than footer or normal inflates the header.
     */
    private val TYPE_FOOTER = 1
    private val TYPE_NORMAL = 2
    private val TYPE_HHEADER = 3
    private val set = ConstraintSet()
    /**
     * Highest position animated so far; starting at -1 lets the header at position 0 animate on
     * its first bind.
     */
    private var lastPosition = -1
    private var zoomout=true
    /**
     * Read once at construction, so the admin controls follow the user details as stored at that
     * moment.
     */
    var userDetails: LoginResponse = context.getUserDetails()
    val options = options
    /**
     * Count the footer compares against; it is not derived from eventsList, so the caller must
     * keep it updated.
     */
    var listSize=0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(context).inflate(R.layout.recyclerview_loading_item, parent, false);
            LoadingHolder(view)
        } else if (viewType == TYPE_NORMAL) {
            val view = LayoutInflater.from(context).inflate(R.layout.child_events_list, parent, false);
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.lab_results_header, parent, false);
             HeaderHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header and eventsList.size + 1 is the footer. With 3 events, positions
        // 1 to 3 are event rows and 4 is the footer. With an empty list, position 1 already equals
        // size + 1, so only the header and footer appear.
        return when (position) {
            0 -> TYPE_HHEADER
            eventsList.size + 1 -> TYPE_FOOTER
            else -> {
                if (eventsList.isEmpty()) {
                    TYPE_FOOTER
                } else {
                    TYPE_NORMAL
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The two extra slots hold the header and the footer.
        return eventsList.size + 2
    }

    override fun getItemId(position: Int): Long {
        val id = Math.round(Math.random() * Long.MAX_VALUE)
        Log.d("itemid: ", id.toString())
        return id
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolder) {

            // Event rows sit one slot after the header, so position - 1 is the list index.
            holder.rootView.findViewById<TextView>(R.id.tvEventTitle).text = eventsList[position-1].eventHead
            holder.rootView.findViewById<TextView>(R.id.tvEventDetail).text = eventsList[position-1].eventDetail

            // The link text is wrapped in a span that paints a light gray background along its
            // whole length.
            val image = SpannableString(eventsList[position-1].eventLink)
            image.setSpan(
                BackgroundColorSpan(context.resources.getColor(R.color.lightGray)),
                0,
                eventsList[position-1].eventLink.length,
                0
            )
            holder.rootView.findViewById<TextView>(R.id.tvEventLink).text = image
            //Getting image thumbnail
            var imagepath = eventsList[position-1].eventLink.getYouTubeThumb()
            if (eventsList[position-1].eventLink.getYouTubeThumb() == "error") {
                imagepath = RestApi.BASE_DOMAIN + (eventsList[position - 1].eventPath)
            }
            if (eventsList[position-1].eventLink.getYouTubeThumb() == "error" && eventsList[position-1].eventPath.length == 0) {
                imagepath = RestApi.BASE_DOMAIN + "Uploads/event.jpg"
            }

            // A link of "0", or one with no YouTube thumbnail, hides both the link text and the
            // video overlay. Otherwise both are shown again, overriding whatever state a recycled
            // holder carries.
            if (eventsList[position-1].eventLink == "0" || eventsList[position-1].eventLink.getYouTubeThumb()=="error") {
                holder.rootView.findViewById<TextView>(R.id.tvEventLink).visibility = View.GONE
                holder.rootView.findViewById<RelativeLayout>(R.id.ivVideoBackground).visibility =
                        View.GONE
            } else {
                if (eventsList[position-1].eventLink.getYouTubeThumb() != "error")
                {
                    holder.rootView.findViewById<TextView>(R.id.tvEventLink).visibility = View.VISIBLE
                    holder.rootView.findViewById<RelativeLayout>(R.id.ivVideoBackground).visibility =
                        View.VISIBLE
                }
            }


            // Tapping the picture opens a YouTube link with an ACTION_VIEW intent. When there is
            // no link ("0"), it instead stretches the image to fill its parent with FIT_XY.
            holder.rootView.findViewById<ImageView>(R.id.ivEventImage).setOnClickListener {

                if (eventsList[position - 1].eventLink.getYouTubeThumb() != "error") {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(eventsList[position - 1].eventLink))
                    context.startActivity(intent)
                }
                else
                {
                    if (eventsList[position-1].eventLink == "0")
                    {
                        holder.rootView.findViewById<ImageView>(R.id.ivEventImage).layoutParams=
                            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                        holder.rootView.findViewById<ImageView>(R.id.ivEventImage).scaleType=ImageView.ScaleType.FIT_XY
                        zoomout=true
                    }
                }

            }
            // The link text fires the same intent, and only for links that yield a thumbnail.
            holder.rootView.findViewById<TextView>(R.id.tvEventLink).setOnClickListener {
                if (eventsList[position - 1].eventLink.getYouTubeThumb() != "error") {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(eventsList[position - 1].eventLink))
                    context.startActivity(intent)
                }
            }
            options.centerCrop()
            Glide.with(context).load(imagepath).apply(options)
                .signature(MediaStoreSignature(System.currentTimeMillis().toString(),System.currentTimeMillis(), 1))
                .into(holder.rootView.findViewById(R.id.ivEventImage))
            // The edit and delete buttons are made visible only when the stored user's isAdmin
            // equals "1".
            if (userDetails.isAdmin == "1") {
                holder.rootView.findViewById<ImageButton>(R.id.ivDeleteEvent).visibility =
                    View.VISIBLE
                holder.rootView.findViewById<ImageButton>(R.id.ivEditEvent).visibility =
                    View.VISIBLE
            }

                // transitionName identifies the title view for shared-element transitions, keyed
                // here by the event heading.
                holder.rootView.findViewById<TextView>(R.id.tvEventTitle).transitionName =
                    eventsList[position - 1].eventHead

                setAnimation(holder.rootView, position)



            // Edit passes the whole event, while delete passes only its eventId.
            holder.rootView.findViewById<ImageButton>(R.id.ivEditEvent).setOnClickListener {

                    eventEditListener.onEventEditRequestTaken(eventsList[position - 1])


            }
            holder.rootView.findViewById<ImageButton>(R.id.ivDeleteEvent).setOnClickListener {

                    eventEditListener.ondeleterequesttaken(eventsList[position - 1].eventId)

            }


        } else if (holder is LoadingHolder) {
           holder.lavLoading.visibility=View.VISIBLE
           // The footer shows the end image instead of the spinner when its position minus one
           // equals a non-zero listSize. For example, with listSize 3 the footer at position 4
           // shows the end image. A listSize of 0 hides both views, and any other case leaves the
           // spinner running.
           if (position-1==listSize&& listSize!=0)
           {
               holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility=View.VISIBLE
               holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                   .visibility=View.GONE
           }
            else if (listSize==0)
           {
               holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility=View.GONE
               holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading)
                   .visibility=View.GONE
           }
            setAnimation(holder.rootView, position)
        } else if (holder is HeaderHolder) {
            // The header shows the selected member's first name with "'s" appended.
            holder.rootView.findViewById<TextView>(R.id.tvUsersName).text=context.getSelectedMember().firstname+"'s"
            setAnimation(holder.rootView,position)
        }

    }





    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        val wm = (context as Activity).windowManager
        val display: Display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height: Int = size.y

        // Only positions beyond the furthest one animated so far are animated, so rows animate
        // once while scrolling down and not when scrolled back into view.
        if (position > lastPosition) {
            lastPosition = position
            viewToAnimate.translationY = height.toFloat()
            viewToAnimate.scaleX = 1.4f
            viewToAnimate.scaleY = 1.4f

            // Rows slide up from one screen height below while shrinking from 1.4x to normal size,
            // decelerating over 2000 ms after a 20 ms delay.
            viewToAnimate.animate()
                .translationY(0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(DecelerateInterpolator(7.0f))
                .setStartDelay(20)
                .setDuration(2000)
                .start()
        }

    }

    class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
    /**
     * The non-null assertion fails at once if the footer layout lacks the loading animation.
     */
    class LoadingHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val lavLoading=rootView.findViewById<LottieAnimationView>(R.id.lavLoading)!!
    }

    class HeaderHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)


}
