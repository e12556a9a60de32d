/*
 * Shows lab result entries in a RecyclerView as indented cards, followed by one extra footer row.
 * getItemCount reports one more than the list size, and getItemViewType marks that last slot as
 * the footer. onCreateViewHolder then inflates either the loading layout or the card layout.
 * onBindViewHolder styles each card by comparing its testLevel with the next entry's and hides
 * plain entries that have no usable result. Through setAnimation, which shares lastPosition across
 * binds, each row slides in from the right the first time a higher position is bound.
 */
package com.bravitro.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bravitro.R
import com.bravitro.dataclasses.LabResultDetails
import com.google.android.material.card.MaterialCardView

class LabResultDetailsGridAdapter(
    private val labResultList: List<LabResultDetails>,
    private val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The two view type values only have to differ from each other.
     */
    private val TYPE_FOOTER = 1
    private val TYPE_NORMAL = 2
    /**
     * Starts at -1 so that position 0 already counts as new and gets animated.
     */
    private var lastPosition = -1

    open class ViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView)

    open class LoadingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lavLoading: LottieAnimationView = view.findViewById<LottieAnimationView>(R.id.lavLoading)!!
        val rootView: View = view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOOTER) {
            val rootView: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.recyclerview_loading_item, parent, false)
            LoadingHolder(rootView)

        } else {
            val rootView: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.lab_result_detail_id, parent, false)
            ViewHolder(rootView)
        }

    }

    override fun getItemViewType(position: Int): Int {

        // Only the extra slot matches: with 4 results the count is 5, and position 4 becomes the
        // footer.
        return if (position == labResultList.size) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL

        }
    }

    override fun getItemCount(): Int {
        return labResultList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // The left margin grows with the square of dLevel, in pixels: level 1 gives 25, level
            // 2 gives 100, level 3 gives 225.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Indent the card according to its nesting level
            layoutParams.setMargins(
                (labResultList[holder.adapterPosition].dLevel * labResultList[holder.adapterPosition].dLevel) * 25,
                5, 20, 5
            )
            holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).layoutParams =
                layoutParams
            // Set true for heading rows, those followed by an entry with a deeper testLevel, and
            // such rows are always shown.
            var isChild: Boolean

            // For the last data item, position + 1 equals the list size, so the lookup throws and
            // the catch styles it as a plain entry. Each branch sets strokeWidth because recycled
            // holders keep values from earlier binds.
            try {
                // An item followed by a deeper-level item is shown as a group heading
                if (labResultList[position + 1].testLevel > labResultList[holder.adapterPosition].testLevel) {
                    holder.rootView.findViewById<TextView>(R.id.tvTestTitle)
                        .setTextAppearance(context, R.style.lab_result_level1_head)

                    holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).cardElevation = 0f
                    holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).strokeWidth = 0
                    isChild = true
                } else {
                    holder.rootView.findViewById<TextView>(R.id.tvTestTitle)
                        .setTextAppearance(context, R.style.lab_result_child_title)
                    holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).strokeWidth = 4
                    isChild = false
                }
            } catch (e: IndexOutOfBoundsException) {
                holder.rootView.findViewById<TextView>(R.id.tvTestTitle)
                    .setTextAppearance(context, R.style.lab_result_child_title)
                holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).strokeWidth = 4
                isChild = false
            }

            holder.rootView.findViewById<TextView>(R.id.tvTestTitle).text =
                labResultList[position].testDescription.trim()
            // Heading rows stay visible; other rows are removed unless ledResult, once trimmed, is
            // non-empty and not "nil" in any letter case.
            if (isChild) {
                holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).visibility = View.VISIBLE
            } else {
                if (labResultList[position].ledResult.trim()
                        .isNotEmpty() and !labResultList[position].ledResult.trim()
                        .equals("nil", ignoreCase = true)
                ) {
                    holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).visibility =
                        View.VISIBLE
                } else {
                    holder.rootView.findViewById<MaterialCardView>(R.id.cvRoot).visibility =
                        View.GONE
                }

            }


            // The same test decides whether the result line shows, but the text uses ledResult as
            // stored, untrimmed.
            if (labResultList[position].ledResult.trim()
                    .isNotEmpty() and !labResultList[position].ledResult.trim()
                    .equals("nil", ignoreCase = true)
            ) {
                holder.rootView.findViewById<TextView>(R.id.tvTestResult).text =
                    "Result: ${labResultList[position].ledResult}"
                holder.rootView.findViewById<TextView>(R.id.tvTestResult).visibility = View.VISIBLE
            } else {
                holder.rootView.findViewById<TextView>(R.id.tvTestResult).visibility = View.GONE
            }


            // A normal value that is blank after trimming hides its line, and any other value is
            // shown with a label.
            if (labResultList[position].ledNormalValue.trim().isEmpty()) {
                holder.rootView.findViewById<TextView>(R.id.tvNormalValue).visibility = View.GONE
            } else {
                holder.rootView.findViewById<TextView>(R.id.tvNormalValue).text =
                    "Normal Value: ${labResultList[position].ledNormalValue}"
                holder.rootView.findViewById<TextView>(R.id.tvNormalValue).visibility = View.VISIBLE
            }
            setAnimation(holder.rootView, position)


        } else {
            // Footer holders are only bound at position equal to the list size, so the end image
            // replaces the loading animation there.
            if (holder is LoadingHolder) {
                holder.lavLoading.visibility = View.VISIBLE
                if (position == labResultList.size) {
                    holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility = View.VISIBLE
                    holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility =
                        View.GONE
                }
                setAnimation(holder.rootView, position)
            }

        }
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // The display width in pixels becomes the starting offset, which places the row just off
        // the right edge.
        val display: Display =
            (context as Activity).windowManager.getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        val width = size.x

        // Only positions beyond the highest one bound so far animate, so rows scrolled back into
        // view appear in place.
        if (position > lastPosition) {
            lastPosition = position
            viewToAnimate.translationX = width.toFloat()
            // A deceleration factor of 7 covers most of the distance early in the 2000 ms run.
            viewToAnimate.animate()
                .translationX(0f)
                .setInterpolator(DecelerateInterpolator(7f))
                .setStartDelay(20)
                .setDuration(2000)
                .start()

            // Make sure the view ends up in place even if the animation is interrupted
            val handler = Handler()
            val runnable = Runnable {
                if (!(viewToAnimate.translationX == 0f)) {
                    viewToAnimate.translationX = 0f
                }
            }
            // After 1500 ms, before the animation would finish, the runnable snaps the row to its
            // resting position if it is not already there.
            handler.postDelayed(runnable, 1500)
        }
    }
}
