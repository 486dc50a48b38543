// Stand-in for the Google Maps SDK's GoogleMap (see SupportMapFragment.kt): what the app puts on the
// map stays in plain lists, and every camera move calls the move-started, move and idle listeners
// in that order, as the real map does once it has moved.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap {
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    val polygons = ArrayList<Polygon>()
    private var camera = CameraPosition(com.google.android.gms.maps.model.LatLng(0.0, 0.0), 2f)
    private val uiSettings = UiSettings()
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var moveListener: OnCameraMoveListener? = null
    private var idleListener: OnCameraIdleListener? = null

    interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)
    }

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun getUiSettings() = uiSettings

    fun getCameraPosition() = camera

    fun moveCamera(update: CameraUpdate) {
        camera = CameraPosition(update.target, update.zoom ?: camera.zoom)
        moveStartedListener?.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION)
        moveListener?.onCameraMove()
        idleListener?.onCameraIdle()
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options.position, options.icon).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options.points.toList()).also { polylines.add(it) }

    fun addPolygon(options: PolygonOptions): Polygon = Polygon(this, options.points.toList(), options.holes.toList()).also { polygons.add(it) }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        moveStartedListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        moveListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    companion object {
        const val REASON_DEVELOPER_ANIMATION = 3
    }
}

/** The map's controls: drawing only, so nothing to keep. */
class UiSettings {
    fun setCompassEnabled(enabled: Boolean) {}
}

/** A camera move: a new target, and a new zoom where one is given. */
class CameraUpdate internal constructor(val target: com.google.android.gms.maps.model.LatLng, val zoom: Float?)

object CameraUpdateFactory {
    fun newLatLng(latLng: com.google.android.gms.maps.model.LatLng) = CameraUpdate(latLng, null)

    fun newLatLngZoom(latLng: com.google.android.gms.maps.model.LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
