/*
 * Fills each list row with one History record's sender, description and date, using the
 * item_history layout. getView inflates a row only when the list offers no recycled view. It finds
 * the row's text views once, keeps them in a holder and stores that holder as the view's tag. On
 * reuse it reads the holder back instead of searching the view tree again.
 */
package com.selretor.tronuser.Activity.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.selretor.tronuser.Model.History
import com.selretor.tronuser.R

class HistoryAdapter(items: ArrayList<History>, ctx: Context) : ArrayAdapter<History>(ctx, R.layout.item_history, items) {

    private class RiwayatViewHolder {
        internal var tvFrom: TextView? = null
        internal var tvDescription: TextView? = null
        internal var tvDate: TextView? = null
        internal var item: LinearLayout? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: RiwayatViewHolder
        var view = convertView

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
            holder = RiwayatViewHolder()

            holder.tvFrom = view!!.findViewById<View>(R.id.tvFrom) as TextView
            holder.tvDescription = view.findViewById<View>(R.id.tvDesc) as TextView
            holder.item = view.findViewById<View>(R.id.item) as LinearLayout
            holder.tvDate = view.findViewById<View>(R.id.tvDate) as TextView
        } else {
            // Every view this method returns is tagged with its holder, so any recycled view
            // carries one.
            holder = view!!.getTag() as RiwayatViewHolder
        }

        holder.tvFrom!!.text = getItem(position)!!.from
        holder.tvDescription!!.text = getItem(position)!!.description
        holder.tvDate!!.text = getItem(position)!!.date

        // The tag is set on every call, including reuse, where it writes back the same holder.
        view!!.tag = holder

        return view
    }
}
