// Stand-in for the device's geocoder, which asks Google's geocoding server, unreachable here; under
// Robolectric it knows no address. A Robolectric shadow of Geocoder.getFromLocation, registered in
// the tests' AppHost: it answers the places of the Places stand-in's list (KnownPlaces.kt) nearest
// to the point, the nearest first, each named by its name and its address.
package geocoder

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.knownPlaces
import com.google.maps.android.SphericalUtil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(Geocoder::class)
class KnownPlacesGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val point = LatLng(latitude, longitude)
        return knownPlaces.sortedBy { SphericalUtil.computeDistanceBetween(point, it.latLng) }.take(maxResults).map {
            Address(Locale.ENGLISH).apply { featureName = it.name; setAddressLine(0, it.address) }
        }
    }
}
