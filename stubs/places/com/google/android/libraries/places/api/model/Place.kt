// Stand-in for the Places SDK's model types (see ../Places.kt).
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng

/**
 * Prediction text getters drop the style the SDK applies to matched text.
 */
class Place(val latLng: LatLng?) {
    enum class Field { NAME, LAT_LNG }
}

class AutocompletePrediction(val placeId: String, private val primaryText: String, private val secondaryText: String) {
    fun getPrimaryText(style: CharacterStyle?) = SpannableString(primaryText)

    fun getSecondaryText(style: CharacterStyle?) = SpannableString(secondaryText)
}

class AutocompleteSessionToken private constructor() {
    companion object {
        fun newInstance() = AutocompleteSessionToken()
    }
}
