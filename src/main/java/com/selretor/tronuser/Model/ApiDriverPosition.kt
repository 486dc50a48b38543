/*
 * Gson-parsed reply with a vehicle's coordinates plus names and ids, every value a String.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * Parse lat and lon before numeric use; Gson may leave absent keys null despite non-null types.
 */
data class ApiDriverPosition (
    @SerializedName("status")
    val status : String,
    @SerializedName("messages")
    val message : String,
    @SerializedName("lat")
    val lat : String,
    @SerializedName("lon")
    val lon : String,
    @SerializedName("driver_name")
    val driver_name : String,
    @SerializedName("rute_name")
    val rute_name : String,
    @SerializedName("haltename_terdekat")
    val haltename_terdekat : String,
    @SerializedName("vehicle_plat_number")
    val vehicle_plat_number : String,
    @SerializedName("vehicle_id")
    val vehicle_id : String,
)
