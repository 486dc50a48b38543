/*
 * Asks a directions service for a route between two points off the main thread and draws the first
 * suggested route on a Google map as one polyline. Each request method first rebuilds the shared
 * transit options, then hands the response to drawRoute on the main thread; errors are only
 * printed. The last drawn polyline is kept so that each new route replaces the previous one, and
 * clear removes it from the map.
 */
package com.selretor.tronuser

import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.rozkmin.directions.AVOID
import me.rozkmin.directions.Directions
import me.rozkmin.directions.DirectionsSdk
import me.rozkmin.directions.GeocodedResponse
import me.rozkmin.directions.MODE
import me.rozkmin.directions.Position
import me.rozkmin.directions.RouteElement
import me.rozkmin.directions.TransitOptions

class DirectionsUtil(val mContext:Context, val mMap:GoogleMap) {
    val directions: Directions
    var routeLine: Polyline? = null
    private  var transitOptions:TransitOptions

    init {
        val apiKey:String = mContext.getString(R.string.MAPS_API_KEY)
        directions = DirectionsSdk(apiKey)
        transitOptions = TransitOptions(AlternativeRoutes = false, TransitMode = MODE.WALKING, AvoidOptions = arrayOf(AVOID.FERRIES), NrOfSuggestedRoutes = 1)
    }

    fun findRoute(latitude:Double, longitude:Double){
        // Walking mode, one route, no alternatives, avoiding ferries.
        transitOptions = TransitOptions(AlternativeRoutes = false, TransitMode = MODE.WALKING, AvoidOptions = arrayOf(AVOID.FERRIES), NrOfSuggestedRoutes = 1)
        // The origin is nowLatitude and nowLongitude as they stand at the moment of this call, not
        // when the response arrives.
        directions.getSuggestions(Position(nowLatitude,nowLongitude),Position(latitude,longitude), transitOptions)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t -> drawRoute(t) }, Consumer { t -> t.printStackTrace() })
    }

    fun findRouteManual(latitudeSrc:Double,longitudeSrc:Double, latitudeDest:Double, longitudeDest:Double){
        // Driving mode, unlike findRoute, for a route between two explicitly given points.
        transitOptions = TransitOptions(AlternativeRoutes = false, TransitMode = MODE.DRIVING, AvoidOptions = arrayOf(AVOID.FERRIES), NrOfSuggestedRoutes = 1)
        directions.getSuggestions(Position(latitudeSrc,longitudeSrc),Position(latitudeDest,longitudeDest), transitOptions)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t -> drawRoute(t) }, Consumer { t -> t.printStackTrace() })
    }


    fun drawRoute(geocodedResponse: GeocodedResponse){

        // With no route found, return early and leave any existing line on the map untouched.
        if(geocodedResponse.routes.isEmpty()) {
            return
        }

        val routeElement:RouteElement = geocodedResponse.routes[0]

        // Only the first route is drawn, using its decoded overview points converted one by one
        // into map LatLng values.
        val points = routeElement.overviewPolyline.detailedWaypointsPositions
        Log.d("LatLng",points.toString())
        val latLngList:ArrayList<LatLng> = ArrayList()
        for (point in points) {
            latLngList.add(LatLng(point.lat,point.lon))
        }

        // Remove the previous line first so only one route is on the map at a time.
        if (routeLine != null ){
            routeLine!!.remove()
        }
        // Keep the new polyline so the next route or clear can remove it.
        routeLine = mMap.addPolyline(PolylineOptions().addAll(latLngList).color(ContextCompat.getColor(mContext,
            R.color.colorPrimaryDark)))


    }

    fun clear(){
        if(routeLine != null)
        routeLine!!.remove()
    }
}
