/*
 * Shows lab results in a RecyclerView with a header row at position 0 and a footer row after the
 * last result, so it reports two more rows than there are results. getItemViewType picks the row
 * kind from the position, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it, with result rows reading labResults[position - 1]. listSize is set
 * from outside as the total number of results expected. The footer compares it with the loaded
 * count to show a loader or an end image, and result numbers count down from it. Each row slides
 * in through setAnimation the first time its position is bound.
 */
package com.bravitro.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bravitro.R
import com.bravitro.dataclasses.LabResult
import com.bravitro.listeners.LabItemClickCallback
import com.bravitro.utils.cdFormatMMddyyyyTOddMMMyyyy
import com.bravitro.utils.getSelectedMember
import com.google.android.material.card.MaterialCardView

class LabResultsGridAdapter(
    private val labResults: List<LabResult>,
    private val context: Context,
    private val labItemClickCallback:LabItemClickCallback
):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Total results the caller expects, written from outside. It drives the countdown numbering
     * and the footer state; while it stays 0 the footer shows neither image.
     */
    var listSize = 0

    private val TYPE_FOOTER = 1
    private val TYPE_NORMAL = 2
    private val TYPE_HHEADER = 3
    private val set = ConstraintSet()
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private var lastPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOOTER) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.recyclerview_loading_item, parent, false)
            LoadingHolder(view)
        } else if (viewType == TYPE_NORMAL){
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.lab_result_grid_id, parent, false)
            ViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.lab_results_header, parent, false)
            HeaderHolder(view)
        }
    }

    /**
     * With 3 results, position 0 is the header, 1 to 3 are results, and 4 (size + 1) is the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position==0) {
            TYPE_HHEADER
        } else if (position == labResults.size + 1) {
            TYPE_FOOTER
        } else {
            if (labResults.isNotEmpty()) {
                TYPE_NORMAL
            } else {
                TYPE_FOOTER
            }
        }
    }

    /**
     * The two extra rows are the header and the footer.
     */
    override fun getItemCount(): Int  = labResults.size+2

    override fun getItemId(position: Int): Long {
        val itemid = Math.round(Math.random() * Long.MAX_VALUE)
        Log.d("itemid: ",itemid.toString())
        return itemid
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if (holder is ViewHolder){
           // Result rows are shifted by one because the header takes position 0.
           holder.rootView.findViewById<TextView>(R.id.tvTitle).text = labResults[position-1].leNo
           holder.rootView.findViewById<TextView>(R.id.tvDate).text = cdFormatMMddyyyyTOddMMMyyyy(labResults[position-1].ledate)
           holder.rootView.findViewById<TextView>(R.id.tvDocName).text = labResults[position-1].consName
           holder.rootView.findViewById<TextView>(R.id.tvTestNames).text = labResults[position-1].testDesc
           // Numbers run downwards from listSize: with listSize 10, rowNo 1 shows 10 and rowNo 10
           // shows 1.
           holder.rootView.findViewById<TextView>(R.id.tvItemNumber).text = (listSize-labResults[position-1].rowNo+1).toString()
           // Gives the title a transition name from the test description; this is the view handed
           // to the click callback, so the callback can use it in a shared-element transition.
           holder.rootView.findViewById<TextView>(R.id.tvTitle).transitionName = labResults[position-1].testDesc
           setAnimation(holder.rootView,position)

           holder.rootView.findViewById<MaterialCardView>(R.id.cvLabItem).setOnClickListener {
               labItemClickCallback.onLabResultItemClicked(
                   holder.rootView.findViewById(R.id.tvTitle),labResults[position-1]
               )
           }

       }else if (holder is LoadingHolder){
           // Holders are reused, so the loader is made visible again before the checks below
           // decide whether to hide it.
           holder.lavLoading.visibility = View.VISIBLE

        // The footer sits at labResults.size + 1, so this holds once the loaded count equals
        // listSize, and the end image replaces the loader. If fewer are loaded, the loader stays
        // on.
        if (position-1==listSize && listSize!=0){
            holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility = View.VISIBLE
            holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.GONE
        }else if (listSize==0){
            holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility = View.GONE
            holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.GONE
        }
           setAnimation(holder.rootView,position)
       }else if (holder is HeaderHolder){
               // Fills the header with the selected member's first name in possessive form. The
               // row is then hidden right after its animation is set.
               holder.rootView.findViewById<TextView>(R.id.tvUsersName).text = "${context.getSelectedMember().firstname}'s"

           setAnimation(holder.rootView,position)
           holder.rootView.visibility = View.GONE
       }
    }

    open class ViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView)
    open class LoadingHolder(val rootView: View): RecyclerView.ViewHolder(rootView){
        /**
         * Looked up once when the holder is created, so each bind reuses it.
         */
        val lavLoading:LottieAnimationView = rootView.findViewById(R.id.lavLoading)!!
    }
    open class HeaderHolder(val rootView: View): RecyclerView.ViewHolder(rootView)

    // Slides a newly shown item up from the screen height while scaling it down, once per position
    private fun setAnimation(view: View, position: Int) {
        /**
         * The context must be an Activity or this cast throws. The display height is the start
         * offset, so rows rise from the bottom of the screen.
         */
        val display = (context as Activity).windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenHeight = size.y

        /**
         * Only positions beyond the highest one seen animate, so scrolling back shows items in
         * place. For example, after 0, 1 and 2 are bound, binding 1 again skips the animation.
         */
        if (position > lastPosition) {
            lastPosition = position
            view.translationY = screenHeight.toFloat()
            view.scaleX = 1.4f
            view.scaleY = 1.4f
            view.animate().translationY(0f).scaleX(1.0f).scaleY(1.0f)
                .setInterpolator(DecelerateInterpolator(7f)).setStartDelay(20).setDuration(2000)
                .start()
        }
    }

}
