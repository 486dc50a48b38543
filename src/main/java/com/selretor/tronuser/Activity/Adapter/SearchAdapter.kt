/*
 * Lists Places autocomplete predictions in rows built from list_search. Each row shows the
 * prediction's primary text as a title and its secondary text as an address. Rows are recycled
 * through a holder kept in the view's tag, as in the other list adapters here.
 */
package com.selretor.tronuser.Activity.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.selretor.tronuser.R

class SearchAdapter(items: List<AutocompletePrediction>, ctx: Context) : ArrayAdapter<AutocompletePrediction>(ctx, R.layout.list_search, items) {

    private class SearchItemViewHolder {
        internal var title: TextView? = null
        internal var address: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: SearchItemViewHolder
        var view = convertView

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_search, parent, false)
            holder = SearchItemViewHolder()

            holder.title = view!!.findViewById<View>(R.id.tvTitle) as TextView
            holder.address = view.findViewById<View>(R.id.tvAddress) as TextView
        } else {
            holder = view!!.tag as SearchItemViewHolder
        }

        // Both getters take a CharacterStyle for marking the matched part of the text; passing
        // null returns the text unstyled.
        holder.title!!.text = getItem(position)!!.getPrimaryText(null)
        holder.address!!.text = getItem(position)!!.getSecondaryText(null)

        view!!.tag = holder

        return view
    }
}
