/*
 * Slides a map marker from where it is now to a target position over two seconds. It steps about
 * every 16 ms on the calling thread's looper, eases progress with an accelerate-decelerate curve,
 * and lets the supplied LatLngInterpolator compute each intermediate position.
 */
package com.selretor.tronuser.Activity

import android.os.Handler
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.selretor.tronuser.LatLngInterpolator

object MarkerAnimation {

    fun animateMarkerToGB( marker: Marker?, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator) {

        // The marker must be non-null; a null marker throws here before any animation starts.
        val startPosition = marker!!.position

        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator =
            AccelerateDecelerateInterpolator()
        val durationInMs = 2000f

        handler.post(object : Runnable {
            var elapsed: Long = 0
            var t: Float = 0.toFloat()
            var v: Float = 0.toFloat()
            override fun run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start
                // Progress is elapsed time over 2000 ms, e.g. 1000 ms gives 0.5; the last frame
                // may exceed 1, and no frame is scheduled after the first with t at or above 1.
                t= (elapsed / durationInMs)
                v = interpolator.getInterpolation(t)
                marker.position = latLngInterpolator.interpolate(v,startPosition, finalPosition)
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

}
