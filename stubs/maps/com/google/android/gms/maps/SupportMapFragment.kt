// Stand-in for the Google Maps SDK's SupportMapFragment: the real map is drawn by Google Play
// services, which no JVM has. This fragment shows a plain view and hands out a GoogleMap that
// keeps its markers, lines, polygons and camera in plain lists.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    /** The map, for a test or the start to read what the app put on it. */
    val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return View(inflater.context).apply { setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0)) }
    }

    /** As the real one, the map reaches the callback later on the main looper, never inside this call. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
