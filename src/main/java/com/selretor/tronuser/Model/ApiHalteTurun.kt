/*
 * Gson fills this class from a JSON response, reading each String property from the key named in
 * its annotation; the key "messages" fills message.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * The fields come in start/end pairs: pickup and destination coordinates, haltename_start/end and
 * nomorhalte_start/end. All are Strings and must be converted before numeric use.
 */
data class ApiHalteTurun (
    @SerializedName("status")
    val status           : String,
    @SerializedName("messages")
    val message          : String,
    @SerializedName("trayek_id")
    val trayek_id        : String,
    @SerializedName("rute_id")
    val rute_id          : String,
    @SerializedName("lat_pickup")
    val lat_pickup       : String,
    @SerializedName("lon_pickup")
    val lon_pickup       : String,
    @SerializedName("lat_destination")
    val lat_destination  : String,
    @SerializedName("lon_destination")
    val lon_destination  : String,
    @SerializedName("haltename_start")
    val haltename_start  : String,
    @SerializedName("haltename_end")
    val haltename_end    : String,
    @SerializedName("nomorhalte_start")
    val nomorhalte_start : String,
    @SerializedName("nomorhalte_end")
    val nomorhalte_end   : String
)
