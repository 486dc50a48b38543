// Stand-in for the Places SDK's client (see ../Places.kt): autocomplete matches the query against
// the known places' names and addresses, case-insensitively, within the request's country.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.knownPlaces
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

/**
 * Answers from the in-memory place list with already completed tasks, where the SDK queries its
 * server asynchronously.
 */
class PlacesClient internal constructor() {
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.trim()
        val found = knownPlaces.filter {
            query.isNotEmpty() && (request.country == null || it.country.equals(request.country, ignoreCase = true)) &&
                (it.name.contains(query, ignoreCase = true) || it.address.contains(query, ignoreCase = true))
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, it.name, it.address) }))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val place = knownPlaces.firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "Place not found: " + request.placeId)))
        return Tasks.forResult(FetchPlaceResponse(Place(place.latLng)))
    }
}

class FindAutocompletePredictionsRequest private constructor(val query: String, val country: String?) {
    class Builder {
        private var query = ""
        private var country: String? = null

        fun setQuery(query: String) = apply { this.query = query }

        fun setCountry(country: String) = apply { this.country = country }

        /**
         * The token is ignored here, while the SDK uses it to group requests into a session.
         */
        fun setSessionToken(token: com.google.android.libraries.places.api.model.AutocompleteSessionToken) = this

        fun build() = FindAutocompletePredictionsRequest(query, country)
    }

    companion object {
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(val placeId: String) {
    companion object {
        /**
         * The requested fields are ignored, while the SDK returns only those fields.
         */
        fun newInstance(placeId: String, fields: List<Place.Field>) = FetchPlaceRequest(placeId)
    }
}

class FetchPlaceResponse(val place: Place)
