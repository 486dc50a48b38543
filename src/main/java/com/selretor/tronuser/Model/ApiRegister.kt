/*
 * Holds a registration response decoded by Gson; the JSON key "messages" fills message, next to
 * rider_id and rider_session.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiRegister (
    @SerializedName("status")
    val status: String,
    @SerializedName("messages")
    val message: String,
    @SerializedName("rider_id")
    val rider_id: String,
    @SerializedName("rider_session")
    val rider_session: String
)
