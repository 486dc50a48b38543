/*
 * Shows a list of image URLs in a RecyclerView, one ImageView per entry, loaded by Picasso.
 * onCreateViewHolder inflates list_images and wraps it in the shared ViewHolder. onBindViewHolder
 * either loads the entry's URL into that holder's image or clears it.
 */
package com.selretor.tronuser.Activity.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selretor.tronuser.R

class ImageSliderAdapter(val items: ArrayList<String>, val context: Context) :
    RecyclerView.Adapter<ViewHolder?>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Empty entries have no image to load; a recycled holder drops the image it showed
        if (items[position] == "") {
            Picasso.get().cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
            return
        }

        // The load is asynchronous, so the picture appears after binding returns rather than
        // during it.
        Picasso.get()
            .load(items[position])
            .into(holder.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_images, parent, false)
        return ViewHolder(view)
    }
}
