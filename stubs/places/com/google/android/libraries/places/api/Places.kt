// Stand-in for the Places SDK, a client of Google's Places server, which cannot be reached here.
// It answers from the small list of named places in KnownPlaces.kt, around the service area.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var apiKey: String? = null

    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    fun createClient(context: Context): PlacesClient {
        checkNotNull(apiKey) { "Places must be initialized first." }
        return PlacesClient()
    }
}
