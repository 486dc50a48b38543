// Stand-in for the me.rozkmin.directions client, which asks a routing server that cannot be
// reached here (nor is the client served). Its one suggested route runs straight from the origin
// to the destination, whatever the transit options.
package me.rozkmin.directions

import io.reactivex.Single

interface Directions {
    fun getSuggestions(from: Position, to: Position, transitOptions: TransitOptions): Single<GeocodedResponse>
}

class DirectionsSdk(apiKey: String) : Directions {
    override fun getSuggestions(from: Position, to: Position, transitOptions: TransitOptions): Single<GeocodedResponse> =
        Single.fromCallable { GeocodedResponse(listOf(RouteElement(OverviewPolyline(listOf(from, to))))) }
}

data class Position(val lat: Double, val lon: Double)

class GeocodedResponse(val routes: List<RouteElement>)

class RouteElement(val overviewPolyline: OverviewPolyline)

class OverviewPolyline(val detailedWaypointsPositions: List<Position>)

enum class MODE { DRIVING, WALKING }

enum class AVOID { FERRIES }

class TransitOptions(AlternativeRoutes: Boolean, TransitMode: MODE, AvoidOptions: Array<AVOID>, NrOfSuggestedRoutes: Int)
