/*
 * Holds a bare status reply, with message read from the JSON key "messages".
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiStatus (
        @SerializedName("status")
        val status:String,
        @SerializedName("messages")
        val message:String
)
