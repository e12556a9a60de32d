/*
 * Shows family members as a grid of cards, followed by one trailing footer cell, and lets the user
 * pick which member is selected. getItemCount and getItemViewType reserve the last position for
 * the footer, and onCreateViewHolder inflates the layout that matches each type. onBindViewHolder
 * fills either a card or the footer. On every bind, each card compares its patId with
 * getSelectedMember, so a tap stores the new member, notifies the callback and rebinds everything
 * to move the highlight. setAnimation keeps lastPosition across binds, so only positions beyond
 * any bound before are animated.
 */
package com.bravitro.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Point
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
import com.bravitro.dataclasses.FamilyMember
import com.bravitro.listeners.MemberSelectCallback
import com.bravitro.utils.getSelectedMember
import com.bravitro.utils.setSelectedMember
import com.google.android.material.card.MaterialCardView

class FamilyMemberGridAdapter(
    private val memberList: List<FamilyMember>,
    private val context: Context,
    private val memberSelectCallback: MemberSelectCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TYPE_FOOTER: Int = 1
    private val TYPE_NORMAL: Int = 2
    private val TYPE_HHEADER: Int = 3
    private val set: ConstraintSet = ConstraintSet()
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private var lastPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        // Only the position reported as TYPE_FOOTER gets the loading layout; every other type
        // falls through to the member card.
        if (viewType == TYPE_FOOTER) {
            val view: View = LayoutInflater.from(
                context
            ).inflate(R.layout.recyclerview_loading_item, parent, false)

            holder = LoadingHolder(view)
        } else {
            val view: View = LayoutInflater.from(
                context
            ).inflate(R.layout.family_member_grid_id, parent, false)

            holder = ViewHolder(view)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits one past the last member, e.g. 4 members give positions 0–3 as cards and
        // 4 as the footer.
        return if (position == memberList.size)
            TYPE_FOOTER
        else
            TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        // One extra slot for the footer, so an empty list still shows a single footer cell.
        return memberList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // A null first name shows as an empty label.
            val name = memberList[position].firstname ?: ""
            holder.rootView.findViewById<TextView>(R.id.tvMemberName).text = name
            setAnimation(holder.rootView, position)

            // The root of the card layout must be a MaterialCardView, or this cast throws.
            val materialCardView = holder.rootView as MaterialCardView

            // The matching member gets a light gray stroke of width 2 and elevation 2; every other
            // card gets white, zero width and no elevation, which also clears any highlight a
            // recycled holder carried.
            if (getSelectedMember(context).patId == memberList[position].patId) {
                materialCardView.strokeColor = context.resources.getColor(R.color.lightGray)
                materialCardView.strokeWidth = 2
                materialCardView.cardElevation = 2F
            } else {
                materialCardView.strokeColor = context.resources.getColor(R.color.white)
                materialCardView.strokeWidth = 0
                materialCardView.cardElevation = 0F
            }

            // The lambda captures this bind's position; notifyDataSetChanged rebinds every row, so
            // the old card loses its highlight and the tapped one gains it.
            materialCardView.setOnClickListener {
                setSelectedMember(context, memberList[position])
                memberSelectCallback.onMemberSelected()
                notifyDataSetChanged()
            }


        } else if (holder is LoadingHolder) {
            holder.lavLoading.visibility = View.VISIBLE
            // A footer is only ever bound at memberList.size, so this branch always runs and swaps
            // the spinner made visible above for the end image.
            if (position == memberList.size) {
                holder.rootView.findViewById<ImageView>(R.id.ivEndText).visibility = View.VISIBLE
                holder.rootView.findViewById<LottieAnimationView>(R.id.lavLoading).visibility =
                    View.GONE
            }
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

        // Runs only for a new highest position, e.g. after positions 0–5 have animated, rebinding
        // 3 skips this block.
        if (position > lastPosition) {
            lastPosition = position
            // Starts the view one full screen height below and enlarged 1.4x; after 20 ms it
            // slides into place and shrinks to normal over 2000 ms, decelerating sharply with
            // factor 7.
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
         * Throws at creation if the inflated layout lacks lavLoading.
         */
        val lavLoading = view.findViewById<LottieAnimationView>(R.id.lavLoading)!!
        val rootView = view
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
    }
}
