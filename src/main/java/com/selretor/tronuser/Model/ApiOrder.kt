/*
 * Gson reads the JSON key "messages" into message, so renaming the property leaves the mapping
 * unchanged.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiOrder (
    @SerializedName("status")
    val status:String,
    @SerializedName("messages")
    val message:String,
    @SerializedName("order_id")
    val order_id:String
)
