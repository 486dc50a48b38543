// Stand-in for the Google Maps SDK's markers, lines and polygons (see ../SupportMapFragment.kt):
// each is a plain record on its GoogleMap until remove() takes it off.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}

class Marker internal constructor(private val map: GoogleMap, var position: LatLng, val icon: BitmapDescriptor?) {
    /** Drawing only: nothing to keep here. */
    fun setFlat(flat: Boolean) {}

    fun remove() {
        map.markers.remove(this)
    }
}

/** Only the points are kept; width, colour and pattern are drawing, which this stand-in does not do. */
class PolylineOptions {
    val points = ArrayList<LatLng>()

    fun add(point: LatLng) = apply { points.add(point) }

    fun addAll(list: Iterable<LatLng>) = apply { points.addAll(list) }

    fun width(value: Float) = this

    fun color(value: Int) = this

    fun geodesic(value: Boolean) = this

    fun pattern(value: List<PatternItem>) = this
}

class Polyline internal constructor(private val map: GoogleMap, val points: List<LatLng>) {
    fun remove() {
        map.polylines.remove(this)
    }
}

/** Only the outline and holes are kept; colours and clicks are drawing and input, left out here. */
class PolygonOptions {
    val points = ArrayList<LatLng>()
    val holes = ArrayList<List<LatLng>>()

    fun addAll(list: Iterable<LatLng>) = apply { points.addAll(list) }

    fun addHole(list: Iterable<LatLng>) = apply { holes.add(list.toList()) }

    fun fillColor(value: Int) = this

    fun strokeColor(value: Int) = this

    fun clickable(value: Boolean) = this
}

class Polygon internal constructor(private val map: GoogleMap, val points: List<LatLng>, val holes: List<List<LatLng>>) {
    fun remove() {
        map.polygons.remove(this)
    }
}
