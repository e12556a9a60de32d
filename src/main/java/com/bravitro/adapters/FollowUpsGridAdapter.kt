/*
 * Lists a member's follow-ups as cards placed between a header cell and a footer cell. Position 0
 * is the header naming the selected member, positions 1 to followUps.size map to
 * followUps[position - 1], and the last position is the footer. getItemViewType and
 * onCreateViewHolder pick the layout from that arrangement. The caller must set listSize, which
 * drives the item numbering and the footer's end marker. setAnimation keeps lastPosition across
 * binds, so each position animates only when first reached.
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
import com.bravitro.dataclasses.FollowUps
import com.bravitro.utils.cdFormatddMMyyyyTOddMMMyyyy
import com.bravitro.utils.getSelectedMember
import com.google.android.material.card.MaterialCardView

class FollowUpsGridAdapter(
    private val followUps: List<FollowUps>,
    private val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Total count set by the caller; the numbering and the footer rule read it, and while it stays
     * 0 the footer shows neither spinner nor end image.
     */
    var listSize = 0

    private val TYPE_FOOTER: Int = 1
    private val TYPE_NORMAL: Int = 2
    private val TYPE_HHEADER: Int = 3
    private val set: ConstraintSet = ConstraintSet()
    /**
     * Starts at -1 so the header at position 0 animates on its first bind.
     */
    private var lastPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == TYPE_FOOTER) {
            val view: View = LayoutInflater.from(
                context
            ).inflate(R.layout.recyclerview_loading_item, parent, false)

            holder = LoadingHolder(view)
        } else if (viewType == TYPE_NORMAL) {
            val view: View = LayoutInflater.from(
                context
            ).inflate(R.layout.followup_grid_id, parent, false)

            holder = ViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(
                context
            ).inflate(R.layout.lab_results_header, parent, false)

            holder = HeaderHolder(view)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 follow-ups, position 0 is the header, 1–3 are items and 4 is the footer.
        if (position == 0)
            return TYPE_HHEADER
        else if (position == followUps.size + 1)
            return TYPE_FOOTER
        else
            return TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        // Two extra slots for header and footer, so an empty list still shows both.
        return followUps.size + 2
    }

    override fun getItemId(position: Int): Long {
        val i = Math.round(Math.random() * Long.MAX_VALUE)
        Log.d("itemid: ", i.toString())
        return i
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Item positions are shifted by one for the header, hence the index position - 1.
            holder.rootView.findViewById<TextView>(R.id.tvTitle).text =
                followUps[position - 1].followUp
            holder.rootView.findViewById<TextView>(R.id.tvDate).text =
                cdFormatddMMyyyyTOddMMMyyyy(followUps[position - 1].consDate)
            // Numbers items counting down from listSize: with listSize 10, rowNo 1 shows 10 and
            // rowNo 10 shows 1.
            holder.rootView.findViewById<TextView>(R.id.tvItemNumber).text =
                (listSize - followUps[position - 1].rowNo + 1).toString()
            holder.rootView.findViewById<TextView>(R.id.tvDocName).text =
                followUps[position - 1].consName.toString()

            setAnimation(holder.rootView, position)
            holder.rootView.findViewById<MaterialCardView>(R.id.cvLabItem).setOnClickListener {
            }
        } else if (holder is LoadingHolder) {
            holder.lavLoading.visibility = View.VISIBLE
            // The footer sits at followUps.size + 1, so this holds when listSize equals
            // followUps.size and is nonzero; the end image then replaces the spinner.
            if (position - 1 == listSize && listSize != 0) {
                holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility = View.VISIBLE
                holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility =
                    View.GONE
            } else {
                // Otherwise both the spinner and the end image are hidden, leaving the footer
                // blank.
                holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility = View.GONE
                holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility =
                    View.GONE
            }
            setAnimation(holder.rootView, position)
        } else if (holder is HeaderHolder) {
            // The header reads the selected member at bind time and shows the first name with a
            // possessive suffix.
            holder.rootView.findViewById<TextView>(R.id.tvUsersName).text =
                getSelectedMember(context).firstname + "'s"
            setAnimation(holder.rootView, position)
        }
    }

    /**
     * The context must be an Activity, or this cast throws.
     */
    private fun setAnimation(view: View, position: Int) {
        //animation
        val display = (context as Activity).windowManager!!.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y

        // Only positions beyond the highest one animated so far run this block, e.g. after 0–7
        // have animated, rebinding 2 does nothing.
        if (position > lastPosition) {
            lastPosition = position
            // First chain: the view starts transparent at 1.2x, then after 15 ms fades to full
            // alpha and settles to normal scale over 1000 ms.
            view.translationY = -0.2F
            view.alpha = 0.0f
            view.scaleX = 1.2f
            view.scaleY = 1.2f

            view.animate().alpha(1.0f).translationY(0F).scaleX(1.0f).scaleY(1.0f)
                .setInterpolator(DecelerateInterpolator(5f))
                .setDuration(1000)
                .setStartDelay(15)
                .start()
            // Second chain on the same animator: translation and scale restart from one screen
            // height below and 1.4x, then after 20 ms slide up and shrink over 2000 ms with
            // deceleration factor 7, while the alpha fade from the first chain keeps running.
            view.translationY = height.toFloat()

            view.scaleX = 1.4f
            view.scaleY = 1.4f

            view.animate().translationY(0F).scaleX(1.0f).scaleY(1.0f)
                .setInterpolator(DecelerateInterpolator(7f))
                .setStartDelay(20)
                .setDuration(2000)
                .start()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
    }

    class LoadingHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Throws at creation if the footer layout lacks lavLoading.
         */
        val lavLoading = view.findViewById<LottieAnimationView>(R.id.lavLoading)!!
        val rootView = view
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
    }
}
