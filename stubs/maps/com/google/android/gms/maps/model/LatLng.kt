// Stand-in for the Google Maps SDK's model types (see ../SupportMapFragment.kt). LatLng keeps
// the real class's public fields, which android-maps-utils reads.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** An image for a marker: here only the drawable resource it names. */
class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

open class PatternItem

class Dash(length: Float) : PatternItem()

class Gap(length: Float) : PatternItem()
