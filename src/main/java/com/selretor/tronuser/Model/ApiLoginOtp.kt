/*
 * Gson fills this from the code, otp, expiry and message JSON keys, all kept as strings.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiLoginOtp(
    @SerializedName("code")
    val code:String,
    @SerializedName("otp")
    val otp:String,
    @SerializedName("expiry")
    val expiry:String,
    @SerializedName("message")
    val message:String

)
