/*
 * Holds a session response decoded by Gson; unlike the other models, its property keeps the plural
 * name messages.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiSession (
    @SerializedName("status")
    val status:String,
    @SerializedName("messages")
    val messages:String,
    @SerializedName("rider_session")
    val rider_session:String
)
