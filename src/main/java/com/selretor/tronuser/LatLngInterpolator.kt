package com.selretor.tronuser

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

/**
 * Gives the point at a fraction of the way from a to b, for MarkerAnimation.
 */
interface LatLngInterpolator {
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    /** Along the great circle between the two points. */
    class Spherical : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            return SphericalUtil.interpolate(a, b, fraction.toDouble())
        }
    }
}
