/*
 * Holds an upload reply; message comes from the singular key "message", and data is decoded as a
 * nested DataUpload.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiUpload (
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: DataUpload
)
