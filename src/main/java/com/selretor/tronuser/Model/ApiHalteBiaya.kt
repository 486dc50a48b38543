/*
 * Gson fills this class from a JSON response, reading each property from the key named in its
 * annotation.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * Only potongan_promo and biaya_total are Int, so those two keys need numeric JSON values; the key
 * "messages" fills message.
 */
data class ApiHalteBiaya(
    @SerializedName("status")
    val status          : String,
    @SerializedName("messages")
    val message         : String,
    @SerializedName("jarak")
    val jarak           : String,
    @SerializedName("jumlah_penumpang")
    val jumlah_penumpang: String,
    @SerializedName("biaya")
    val biaya           : String,
    @SerializedName("potongan_promo")
    val potongan_promo  : Int,
    @SerializedName("biaya_total")
    val biaya_total     : Int,
    @SerializedName("estimasi_menit_sampai")
    val estimasi_menit_sampai: String

)
