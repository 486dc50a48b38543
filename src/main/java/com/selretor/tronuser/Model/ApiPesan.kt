/*
 * Gson binds status, rider_id and the data_pesan list by key, while message reads the plural
 * "messages" key.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiPesan (
    @SerializedName("status")
    val status:String,
    @SerializedName("messages")
    val message:String,
    @SerializedName("rider_id")
    val rider_id:String,
    @SerializedName("data_pesan")
    val data_pesan: List<DataPesan>

)
