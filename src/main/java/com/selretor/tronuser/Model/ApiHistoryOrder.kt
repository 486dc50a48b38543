/*
 * Gson maps the JSON status string and data array of DataOrder entries onto this class.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiHistoryOrder (
    @SerializedName("status")
    val status:String,
    @SerializedName("data")
    val data: List<DataOrder>
)
