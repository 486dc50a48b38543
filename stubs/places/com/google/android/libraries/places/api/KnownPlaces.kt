// The data of the Places SDK stand-in (see Places.kt) and of the geocoder stand-in: named places
// with coordinates, in and around the service area between Soreang and Bandung, and one across
// the border.
package com.google.android.libraries.places.api

import com.google.android.gms.maps.model.LatLng

class KnownPlace(val id: String, val name: String, val address: String, val country: String, val latLng: LatLng)

val knownPlaces = listOf(
    KnownPlace("place-soreang", "Alun-Alun Soreang", "Jl. Alun-Alun Utara, Soreang, Kab. Bandung", "ID", LatLng(-7.0280, 107.5180)),
    KnownPlace("place-pasar-soreang", "Pasar Soreang", "Jl. Raya Soreang, Soreang, Kab. Bandung", "ID", LatLng(-7.0300, 107.5250)),
    KnownPlace("place-jalak-harupat", "Stadion Si Jalak Harupat", "Kutawaringin, Soreang, Kab. Bandung", "ID", LatLng(-7.0176, 107.5305)),
    KnownPlace("place-katapang", "Katapang", "Jl. Raya Soreang-Kopo, Katapang, Kab. Bandung", "ID", LatLng(-7.0335, 107.5440)),
    KnownPlace("place-sayati", "Kopo Sayati", "Jl. Raya Kopo, Margahayu, Kab. Bandung", "ID", LatLng(-7.0400, 107.5620)),
    KnownPlace("place-alun-alun-bandung", "Alun-Alun Bandung", "Jl. Asia Afrika, Kota Bandung", "ID", LatLng(-6.9218, 107.6071)),
    KnownPlace("place-gedung-sate", "Gedung Sate", "Jl. Diponegoro, Kota Bandung", "ID", LatLng(-6.9025, 107.6188)),
    KnownPlace("place-taman-bandung", "Taman Bandung", "Jalan Bandung, Johor Bahru", "MY", LatLng(1.4927, 103.7414)),
)
