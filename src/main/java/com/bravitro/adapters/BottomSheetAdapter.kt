/*
 * Fills a bottom-sheet list with one row per string, showing the full text and its first
 * character. A tapped row is reported to the listener along with the owning sheet and the row's
 * index.
 */
package com.bravitro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravitro.R
import com.lordavo.hdwallpaper.bottomsheets.NormalBottomsheet

class BottomSheetAdapter(private val items: List<String>,
                         val onSingleItemSelectListener: NormalBottomsheet.ItemselectedListener,
    val sheetDialog: NormalBottomsheet):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class BottomSheetViewHolder(view: View):RecyclerView.ViewHolder(view)
    {
        /**
         * The non-null assertion makes inflation fail at once if the row layout lacks this view.
         */
        val tvname:TextView=view.findViewById<TextView>(R.id.tvName)!!
        val tvFirstLetter=view.findViewById<TextView>(R.id.tvFirstLetter)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
     val view= LayoutInflater.from(parent.context).inflate(R.layout.recycler_bottom_header,parent,false)
       return BottomSheetViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items[position] != null)
        {

            if (holder is BottomSheetViewHolder)
            {
                holder.tvname.text= (if (items[position]!=null) items[position] else null)
                // substring(0,1) takes the first character, so "Nature" shows "N"; the string
                // needs at least one character.
                holder.tvFirstLetter.text= (if (items[position]!=null) items[position].toString().substring(0,1) else null)
                
                // The handler captures the position from this bind, so it reports the item and
                // index shown when the row was bound.
                holder.itemView.setOnClickListener{
                    onSingleItemSelectListener.onBottomSheetItemSelected(sheetDialog,items[position],position)
                }

            }
        }
    }
}
