/*
 * Gson fills this class from a JSON response, reading each String property from the key named in
 * its annotation.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * The coordinates and distance are kept as Strings and must be converted before any numeric use;
 * the key "messages" fills message.
 */
data class ApiHalteJemput (
    @SerializedName("status")
    val status    : String,
    @SerializedName("messages")
    val message   : String,
    @SerializedName("halte_id")
    val halte_id  : String,
    @SerializedName("halte_name")
    val halte_name: String,
    @SerializedName("lat")
    val latitude  : String,
    @SerializedName("lon")
    val longitude : String,
    @SerializedName("haltesort")
    val haltesort : String,
    @SerializedName("rute_id")
    val rute_id   : String,
    @SerializedName("distance")
    val distance  : String
)
