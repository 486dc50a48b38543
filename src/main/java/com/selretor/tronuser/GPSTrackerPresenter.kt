/*
 * Starts location updates for an activity and forwards each fix to the listener. It starts them
 * only when both the listener and the system report fine-location permission. GPS is chosen first
 * and the network provider second. A failed check is reported through locationError, and then no
 * updates are requested.
 */
package com.selretor.tronuser

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Asks Android's LocationManager for location updates and hands each fix to the listener, on the
 * main looper. A fix never arrives inside onStart(): the listener's map may not be ready then.
 */
class GPSTrackerPresenter(private val activity: AppCompatActivity, private val listener: LocationListener) : android.location.LocationListener {

    interface LocationListener {
        fun onLocationFound(location: Location?)
        fun locationError(msg: String)
        fun checkRequiredLocationPermission(): Boolean
    }

    fun onStart() {
        if (!listener.checkRequiredLocationPermission() ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.locationError("Izin lokasi belum diberikan")
            return
        }
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // firstOrNull keeps GPS ahead of the network provider; when both are off, provider is
        // null.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            listener.locationError("Lokasi tidak aktif")
            return
        }
        // Requests updates with a 1000 ms minimum interval and no minimum distance, delivered on
        // the main looper, so onLocationFound runs on the UI thread.
        locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper())
    }

    override fun onLocationChanged(location: Location) {
        listener.onLocationFound(location)
    }
}
