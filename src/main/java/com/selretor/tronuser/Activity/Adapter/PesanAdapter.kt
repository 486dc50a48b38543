/*
 * Fills each list row from one Pesan record, using the item_pesan layout. The sender line shows
 * the fixed text "TRON" for every row, and only the description comes from the record. getView
 * inflates a row only when no recycled view is offered. It caches the row's views in a holder kept
 * as the view's tag and reads that holder back on reuse.
 */
package com.selretor.tronuser.Activity.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.selretor.tronuser.Model.Pesan
import com.selretor.tronuser.R

class PesanAdapter(items: ArrayList<Pesan>, ctx: Context) : ArrayAdapter<Pesan>(ctx, R.layout.item_pesan, items) {

    private class PesanViewHolder {
        internal var tvFrom: TextView? = null
        internal var tvDescription: TextView? = null
        internal var item: LinearLayout? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: PesanViewHolder
        var view = convertView

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pesan, parent, false)
            holder = PesanViewHolder()

            holder.tvFrom = view!!.findViewById<View>(R.id.tvFrom) as TextView
            holder.tvDescription = view.findViewById<View>(R.id.tvDesc) as TextView
            holder.item = view.findViewById<View>(R.id.item) as LinearLayout
        } else {
            // Any recycled view came from this method, which tags each view it returns with its
            // holder.
            holder = view!!.tag as PesanViewHolder
        }

        holder.tvFrom!!.text = "TRON"
        holder.tvDescription!!.text = getItem(position)!!.description

        view!!.tag = holder

        return view
    }
}
