/*
 * Gson-parsed reply with status text and two integer counters; property message reads the JSON key
 * messages.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiBonusCount (
    @SerializedName("status")
    val status : String,
    @SerializedName("messages")
    val message : String,
    @SerializedName("jumlah_bonus_freeride")
    val total : Int,
    @SerializedName("jumlah_bonus_freeride_terpakai")
    val usage:Int

)
