/*
 * Holds the ImageView found once when a slide row is created, so ImageSliderAdapter binds images
 * without searching the view again.
 */
package com.selretor.tronuser.Activity.Adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.selretor.tronuser.R

class ViewHolder constructor(view : View) : RecyclerView.ViewHolder(view) {

    val image = view.findViewById<ImageView>(R.id.ivImages)

}
