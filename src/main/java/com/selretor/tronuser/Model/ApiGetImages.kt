/*
 * Gson-parsed reply holding a status and a list of image strings.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ApiGetImages (
    @SerializedName("status")
    val status : String,
    @SerializedName("images")
    val images: ArrayList<String>
)
