/*
 * Holds a promo response decoded by Gson, with each String field filled from the JSON key named in
 * its annotation.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * The key "messages" fills message; a missing key can leave these non-null Strings null, since
 * Gson bypasses the constructor.
 */
data class ApiPromo (
    @SerializedName("status")
    val status: String,
    @SerializedName("messages")
    val message: String,
    @SerializedName("isvalid")
    val isvalid: String,
    @SerializedName("titlepromo")
    val titlepromo: String,
    @SerializedName("deskripsipromo")
    val deskripsipromo: String,
    @SerializedName("targetuser")
    val targetuser: String,
    @SerializedName("startcampaign")
    val startcampaign: String,
    @SerializedName("endcampaign")
    val endcampaign: String,
    @SerializedName("potongan_promo")
    val potongan_promo: String
)
