/*
 * Holds a Gson-parsed reply: integer status plus TronpayData payload.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiBalanceCheck (
    @SerializedName("status")
    val status : Int,
    @SerializedName("data")
    val data : TronpayData
)
