/*
 * Gson-mapped response body whose hyphenated JSON keys are bound to Kotlin properties through
 * SerializedName.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class TronpayData (
    @SerializedName("partner-token")
    val partner_token: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("pockets")
    val pockets: TronpayPockets,
    @SerializedName("account-number")
    val account_number: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("full-name")
    val full_name: String
)
