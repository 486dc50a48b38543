/*
 * Gson maps the response's status, message and data_order array, the last into DataOrderUser
 * entries.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiOrderList (
    @SerializedName("status")
    val status:String,
    @SerializedName("message")
    val message:String,
    @SerializedName("data_order")
    val data_order: List<DataOrderUser>


)
