/*
 * Gson maps the status, messages, rider_id and rider_session JSON keys onto same-named string
 * properties here.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiOtpValidate (
    @SerializedName("status")
    val status:String,
    @SerializedName("messages")
    val messages:String,
    @SerializedName("rider_id")
    val rider_id:String,
    @SerializedName("rider_session")
    val rider_session:String

)
