/*
 * Gson-parsed reply describing one halte, with its id, name, position and distance all as strings.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * Reads the JSON key message, unlike replies that use messages.
 */
data class ApiHalte(
    @SerializedName("status")
    val status : String,
    @SerializedName("message")
    val message : String,
    @SerializedName("halte_id")
    val halte_id : String,
    @SerializedName("halte_name")
    val halte_name : String,
    @SerializedName("halte_lat")
    val latitude : String,
    @SerializedName("halte_lon")
    val longitude : String,
    @SerializedName("halte_distance")
    val distance : String

)
