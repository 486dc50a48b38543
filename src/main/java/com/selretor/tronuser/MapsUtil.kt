/*
 * Wraps a Google Map for ride selection. It positions the camera, keeps one marker per role (GPS
 * position, pickup, destination, their halte points, assigned car, map selection) and draws a
 * curved route line, and it turns camera stops into chosen coordinates. Construction starts GPS
 * tracking and requests the map. Once onMapReady runs, mMap is set, the camera listeners are
 * attached and MainActivity is told through CallbackDone. When mode_selection is 1 or 2, a camera
 * drag shows the ImageView pin; the idle event swaps it for a real marker, reverse-geocodes the
 * target and asks the server for a halte through getHalte. Results go into shared properties not
 * declared in this class, including coordinates, names, halte fields and the is_halte_selected and
 * is_halte_process flags.
 */
package com.selretor.tronuser

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.JsonObject
import com.google.maps.android.SphericalUtil
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.MarkerAnimation
import com.selretor.tronuser.Model.ApiHalteJemput
import com.selretor.tronuser.Model.ApiHalteTurun

import java.io.IOException
import java.util.Locale

import retrofit2.Call
import retrofit2.Response

/**
 * Serves as the map-ready callback, the GPS presenter's listener and all three camera listeners at
 * once, so every event it handles arrives on this single instance.
 */
class MapsUtil(context: Context, mapFragment: SupportMapFragment, imageMarker: ImageView, mainActivity: MainActivity) : OnMapReadyCallback, GPSTrackerPresenter.LocationListener,GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener{

    /**
     * Set only in onMapReady. Touching it before then throws UninitializedPropertyAccessException,
     * so every camera and marker method depends on the map having been delivered.
     */
    lateinit var mMap: GoogleMap
    private var mMapFragment: SupportMapFragment
    /**
     * The flat blue-dot marker that onLocationFound animates to each new GPS fix.
     */
    private var currentMapMarker: Marker? = null
    var gpsTrackerPresenter: GPSTrackerPresenter
    private var mContext: Context
    private var mMainActivity : MainActivity
    private var sourceMarker :Marker? =null
    private var destinationMarker :Marker? =null
    private var sourceHalteMarker :Marker? =null
    private var destinationHalteMarker :Marker? =null
    /**
     * Pin dropped at the camera target when the camera stops in selection mode; it is removed
     * again when the next move starts.
     */
    private var selectMapMarker :Marker? =null
    private var assignedCarMarker :Marker? =null
    /**
     * The single arc drawn by showCurvedPolyline; drawing a new arc removes the old one first.
     */
    private var curveMarker : Polyline? =null
    /**
     * On-screen ImageView pin shown while the camera moves in selection mode, in place of
     * selectMapMarker until the camera settles.
     */
    private var pointMarker : ImageView


    init {
        mContext = context
        mMainActivity = mainActivity
        mMapFragment = mapFragment
        pointMarker = imageMarker
        // The presenter gets this instance as its listener, so GPS fixes arrive in onLocationFound
        // and errors in locationError.
        gpsTrackerPresenter = GPSTrackerPresenter(mContext as AppCompatActivity, this)
        gpsTrackerPresenter.onStart()
        // Asynchronous: onMapReady runs later, so mMap is still uninitialized when the constructor
        // returns.
        mMapFragment.getMapAsync(this)
    }
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.getUiSettings().setCompassEnabled(true)
        // Fixed starting view at zoom 14, used until GPS fixes move the blue dot.
        var latLng = LatLng(-6.180234, 106.827236)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
        currentMapMarker = mMap.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bluedot)))
        // A flat marker lies on the map surface and rotates with it instead of always facing the
        // screen.
        currentMapMarker!!.setFlat(true)

        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this)

        // Called last, after the listeners are attached, so the activity can start using the
        // camera and marker methods.
        mMainActivity.CallbackDone()
    }

    override fun onLocationFound(location: Location?) {
        Log.d("okhGPS", location.toString())
        // Stores the fix in nowLatitude/nowLongitude, which the adjustCamera overloads without
        // coordinates read later.
        nowLatitude=location!!.latitude
        nowLongitude=location.longitude
        var latLng = LatLng(nowLatitude, nowLongitude)
        // Call the animateMarker method:
        MarkerAnimation.animateMarkerToGB(currentMapMarker, latLng, LatLngInterpolator.Spherical())
    }

    override fun locationError(msg: String) {
        Log.d("GPSError", msg)
    }

    /**
     * Centres on the last stored GPS fix at the given zoom; before any fix it uses whatever
     * nowLatitude and nowLongitude already hold.
     */
    fun adjustCamera(zoom: Float){
        var latLng = LatLng(nowLatitude, nowLongitude)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    fun adjustCameraLatLong(lat:Double, lng: Double, zoom: Float){
        var latLng = LatLng(lat, lng)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Recentres on the last fix but keeps the current zoom, since newLatLng carries no zoom level.
     */
    fun adjustCamera(){
        var latLng = LatLng(nowLatitude, nowLongitude)
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    /**
     * Null input does nothing. Otherwise the method clears is_halte_selected so that the next
     * camera idle queries a halte for the new spot.
     */
    fun adjustCamera(latLng : LatLng?){
        if (latLng == null){
            return
        }
        is_halte_selected = false
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    /**
     * Each setter removes its previous marker before adding, so at most one marker of each role is
     * on the map.
     */
    fun setSourceMarker(latitude:Double, longitude:Double){
        sourceMarker?.remove()
        sourceMarker = mMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_loc)))
    }

    fun setSourceHalteMarker(latitude:Double, longitude:Double){
        sourceHalteMarker?.remove()
        sourceHalteMarker = mMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_jemput)))
    }

    /**
     * Removes the marker from the map but leaves the field pointing at it.
     */
    fun clearSourceMarker(){
        sourceMarker?.remove()
    }

    fun clearSourceHalteMarker(){
        sourceHalteMarker?.remove()
    }

    fun setDestinationMarker(latitude:Double, longitude:Double){
        destinationMarker?.remove()
        destinationMarker = mMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_loctujuan)))
    }

    fun setDestinationHalteMarker(latitude:Double, longitude:Double){
        destinationHalteMarker?.remove()
        destinationHalteMarker = mMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_destinationpin)))
    }

    fun clearDestinationMarker(){
        destinationMarker?.remove()
    }

    /**
     * Removes both halte markers together; the pickup and destination pins stay.
     */
    fun clearHalteMarker(){
        sourceHalteMarker?.remove()
        destinationHalteMarker?.remove()
    }

    // Low-pass filter: moves each output value a small step towards its input value
    fun lowPass(input: FloatArray, output: FloatArray) {
        // Example with ALPHA 0.05: output 10 and input 20 give 10 + 0.05 × 10 = 10.5. output must
        // be at least as long as input, or indexing throws.
        val ALPHA = 0.05f
        val len = input.size
        for (i in 0 until len) {
            output[i] = output[i] + ALPHA * (input[i] - output[i])
        }
    }


    fun setCarMarker(latitude:Double, longitude:Double){
        assignedCarMarker?.remove()
        assignedCarMarker = mMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_angkottop)))

    }

    fun clearCarMarker(){
        assignedCarMarker?.remove()
    }

    fun clearSelectionMarker(){
        selectMapMarker?.remove()
    }

    /**
     * Passes k = 0.9 to showCurvedPolyline; dash chooses the dashed pattern or a solid line.
     */
    fun setCurveManual(latitudeSrc : Double, longitudeSrc:Double, latitudeDest : Double, longitudeDest: Double, dash: Boolean){
        showCurvedPolyline(LatLng(latitudeSrc, longitudeSrc), LatLng(latitudeDest, longitudeDest), 0.9, dash)
    }

    fun clearCurve(){
        curveMarker?.remove()
    }

    /**
     * Removes every marker this class places except the GPS blue dot, and removes the arc too.
     */
    fun clearAllMarker(){
        clearSelectionMarker()
        clearSourceMarker()
        clearDestinationMarker()
        clearCarMarker()
        clearCurve()
        clearHalteMarker()
    }

    /**
     * Acts only in selection modes 1 and 2: the previous pin is removed and the ImageView pin
     * takes over while the camera moves. reason is only logged.
     */
    override fun onCameraMoveStarted(reason: Int) {
        if (mode_selection==1 || mode_selection==2){
            Log.v("Onmove start", "Onmove " + reason)
            clearSelectionMarker()
            pointMarker.setVisibility(View.VISIBLE)
        }
    }

    override fun onCameraMove() {
        // Any movement invalidates the halte found for the old target, so getHalte will query
        // again on the following idle.
        is_halte_selected = false
        Log.v("Onmove ", "Onmove ")
    }

    override fun onCameraIdle() {
        Log.v("Onmove Idle", "Onmove ")
        // Locale.ENGLISH fixes the language of the returned address fields.
        val geoCoder = Geocoder(mContext, Locale.ENGLISH)


        // The ImageView pin is hidden on every idle, in any mode; in modes 1 and 2 a real marker
        // replaces it at the camera target.
        pointMarker.setVisibility(View.INVISIBLE)
        if(mode_selection == 1){
            selectMapMarker = mMap.addMarker(MarkerOptions().position(mMap.getCameraPosition().target).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pinjemput)))

            // Started before geocoding. The request is asynchronous, so its result arrives later
            // through the callbacks in getHalte.
            getHalte(1, mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude)
            srcLatitude = mMap.getCameraPosition().target.latitude
            srcLongitude = mMap.getCameraPosition().target.longitude
            try {
                // Synchronous reverse geocoding for at most one result. It can throw IOException,
                // which the catch turns into the same fallback values as an empty list.
                val ListAddress = geoCoder.getFromLocation(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, 1);
                if(ListAddress.size > 0){
                    srcName = ListAddress.get(0).getFeatureName().toString()
                    srcAddress = ListAddress.get(0).getAddressLine(0).toString()
                }else{
                    srcName = "-"
                    srcAddress = "Sedang mencari lokasi"
                }
            } catch (e : IOException) {
                e.printStackTrace()
                srcName = "-"
                srcAddress = "Sedang mencari lokasi"
            }

        }
        else if (mode_selection == 2){
            // Mirrors mode 1 but writes the dest fields, calls getHalte with mode 2 and uses its
            // own pin icon.
            selectMapMarker = mMap.addMarker(MarkerOptions().position(mMap.getCameraPosition().target).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pinturun)))

            getHalte(2, mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude)
            destLatitude = mMap.getCameraPosition().target.latitude
            destLongitude = mMap.getCameraPosition().target.longitude
            try {
                val ListAddress = geoCoder.getFromLocation(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, 1);
                if(ListAddress.size > 0){
                    destName = ListAddress.get(0).getFeatureName().toString()
                    destAddress = ListAddress.get(0).getAddressLine(0).toString()
                }else{
                    destName = "-"
                    destAddress = "Sedang mencari lokasi"
                }
            } catch (e : IOException) {
                e.printStackTrace()
                destName = "-"
                destAddress = "Sedang mencari lokasi"
            }
        }
        // Written on every idle regardless of mode, so pickLatitude/pickLongitude hold the last
        // settled camera target.
        pickLatitude = mMap.getCameraPosition().target.latitude
        pickLongitude = mMap.getCameraPosition().target.longitude
    }

    // Draws an arc between src and dest: finds the circle centre offset sideways from the
    // midpoint, then samples the circle in 100 steps from src's heading to dest's, the short way round.
    private fun showCurvedPolyline(src: LatLng, dest: LatLng, k: Double, dash: Boolean) {
        val s = SphericalUtil.computeDistanceBetween(src, dest)
        val h = SphericalUtil.computeHeading(src, dest)
        var p = SphericalUtil.computeOffset(src, s * 0.5, h)
        // With k = 0.9, r = 1.81 × s × 0.5 / 1.8 ≈ 0.503 s, and the centre sits 0.19 × s × 0.5 /
        // 1.8 ≈ 0.053 s from the midpoint at heading h + 90, to the right of travel. For s = 1000
        // m that gives r ≈ 503 m with the centre about 53 m off. k = 1 would put the centre on the
        // midpoint.
        val r = (1+ k*k) * s * 0.5 / (2*k)
        p = SphericalUtil.computeOffset(p, (1-k*k) * s * 0.5 / (2*k), h + 90.0)

        val polyline = PolylineOptions()
        val PATTERN_GAP_LENGTH_PX = 20
        val DOT = Dash(30f)
        val GAP = Gap(PATTERN_GAP_LENGTH_PX.toFloat())

        var s1 = SphericalUtil.computeHeading(p, src)
        val s2 = SphericalUtil.computeHeading(p, dest)
        // Normalises the sweep to -180..180 degrees and splits it into 100 parts. For example, s1
        // = 10 and s2 = 350 give ((340 + 540) % 360 - 180) / 100 = -0.2, which is a 20° sweep the
        // short way instead of 340°.
        var step = ((s2 - s1 + 540) % 360 - 180)/100

        val PATTERN_POLYLINE_DOTTED = listOf(DOT, GAP)
        // The inclusive range gives 101 points, so the last one lands exactly on heading s2.
        for (i in 0 .. 100){
            polyline.add (SphericalUtil.computeOffset(p, r, s1 + i*step))
        }
        curveMarker?.remove()
        if(dash)
            // geodesic(false) keeps each short segment straight on screen, so the curve comes only
            // from the sampled points. The pattern alternates 30 px dashes and 20 px gaps.
            curveMarker = mMap.addPolyline(polyline
                .width(10f)
                .color(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .geodesic(false)
                .pattern(PATTERN_POLYLINE_DOTTED))
        else
            curveMarker = mMap.addPolyline(polyline
                .width(10f)
                .color(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .geodesic(false))
    }

    fun getHalte(mode:Int, latitude: Double, longitude: Double){
        // Skips the request while a halte result is still valid. The flag is cleared by camera
        // movement and by adjustCamera(LatLng).
        if(is_halte_selected){
            return
        }
        // Set before the request and cleared in every callback branch, success or failure, so it
        // marks a request in flight.
        is_halte_process=true
        if (mode==1){
            val json = JsonObject()
            json.addProperty("appid", "APP_ID_PLACEHOLDER")
            json.addProperty("rider_session", user_session)
            // An empty user_id falls back to user_session as the rider id, and the secretkey hash
            // is built from that same id.
            if(user_id==""){
                json.addProperty("rider_id", user_session)
                json.addProperty("secretkey", sha1(SALT_KEY + user_session + "T_BS"))
            }
            else{
                json.addProperty("rider_id", user_id)
                json.addProperty("secretkey", sha1(SALT_KEY + user_id + "T_BS"))
            }

            json.addProperty("trayek_id", "T_BS")
            json.addProperty("lat", latitude.toString())
            json.addProperty("lon", longitude.toString())
            ApiClient.getClient.riderHalteJemput(json).enqueue(object : retrofit2.Callback<ApiHalteJemput?>{
                override fun onResponse(call: Call<ApiHalteJemput?>?, response: Response<ApiHalteJemput?>?) {
                    // Counts as success only when the body and its status exist and status
                    // contains 200; a null body or status goes to the else branch.
                    if (response!!.body()?.status?.contains("200", ignoreCase = true) == true) {
                        is_halte_selected = true
                        srcHalteName = response.body()!!.halte_name
                        srcHalteSort = response.body()!!.haltesort
                        srcHalteLatitude = response.body()!!.latitude.toDouble()
                        srcHalteLongitude = response.body()!!.longitude.toDouble()
                        srcRuteID = response.body()!!.rute_id
                        is_halte_process=false

                    } else {
                        // This branch and the failure callback reset the halte fields to empty
                        // strings and 0.0 and leave is_halte_selected false, so a later idle
                        // retries.
                        Log.d("okh123", response.body().toString())
                        srcHalteName = ""
                        srcHalteSort = ""
                        srcRuteID = ""
                        srcHalteLatitude = 0.0
                        srcHalteLongitude = 0.0
                        is_halte_selected = false
                        is_halte_process=false
                    }
                }

                override fun onFailure(call: Call<ApiHalteJemput?>?, t: Throwable?) {
                    Log.d("okh1233ERR", t?.message.toString())
                    srcHalteName = ""
                    srcHalteSort = ""
                    srcHalteLatitude = 0.0
                    srcHalteLongitude = 0.0
                    is_halte_selected = false
                    is_halte_process=false

                }
            })
        }
        else if (mode==2){
            val json = JsonObject()
            json.addProperty("appid", "APP_ID_PLACEHOLDER")
            json.addProperty("rider_session", user_session)
            if(user_id==""){
                json.addProperty("rider_id", user_session)
                json.addProperty("secretkey", sha1(SALT_KEY + user_session + "T_BS"))
            }
            else{
                json.addProperty("rider_id", user_id)
                json.addProperty("secretkey", sha1(SALT_KEY + user_id + "T_BS"))
            }

            json.addProperty("trayek_id", "T_BS")
            json.addProperty("lat_turun", latitude.toString())
            json.addProperty("lon_turun", longitude.toString())
            // The mode 2 request sends srcHalteName and srcHalteSort as they stand, which is
            // whatever the last mode 1 response stored.
            json.addProperty("halte_name_jemput", srcHalteName)
            json.addProperty("haltesort_jemput", srcHalteSort)
            ApiClient.getClient.riderHalteTurun(json).enqueue(object : retrofit2.Callback<ApiHalteTurun?>{
                override fun onResponse(call: Call<ApiHalteTurun?>?, response: Response<ApiHalteTurun?>?) {
                    if (response!!.body()?.status?.contains("200", ignoreCase = true) == true) {
                        is_halte_selected = true
                        destHalteID = response.body()!!.nomorhalte_end
                        destHalteName = response.body()!!.haltename_end
                        destRuteID = response.body()!!.rute_id
                        destHalteLatitude = response.body()!!.lat_destination.toDouble()
                        destHalteLongitude = response.body()!!.lon_destination.toDouble()
                        // A successful mode 2 response also overwrites the pickup halte ID, name
                        // and coordinates with the start values the server returns.
                        srcHalteID = response.body()!!.nomorhalte_start
                        srcHalteName = response.body()!!.haltename_start
                        srcHalteLatitude = response.body()!!.lat_pickup.toDouble()
                        srcHalteLongitude = response.body()!!.lon_pickup.toDouble()
                        is_halte_process=false

                    } else {
                        Log.d("okh123", response.body().toString())
                        destHalteID = ""
                        destHalteName = ""
                        destRuteID = ""
                        destHalteLatitude = 0.0
                        destHalteLongitude = 0.0
                        srcHalteID = ""
                        srcHalteLatitude = 0.0
                        srcHalteLongitude = 0.0
                        is_halte_selected = false
                        is_halte_process=false
                    }
                }

                override fun onFailure(call: Call<ApiHalteTurun?>?, t: Throwable?) {
                    Log.d("okh1233ERR", t?.message.toString())
                    destHalteID = ""
                    destHalteName = ""
                    destRuteID = ""
                    destHalteLatitude = 0.0
                    destHalteLongitude = 0.0
                    srcHalteID = ""
                    srcHalteLatitude = 0.0
                    srcHalteLongitude = 0.0
                    is_halte_selected = false
                    is_halte_process=false
                }
            })
        }

    }

    /**
     * Returns true without any check; this is the answer the presenter gets from its listener.
     */
    override fun checkRequiredLocationPermission(): Boolean {
        return true
    }
}
