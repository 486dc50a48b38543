/*
 * Pairs a rider_id with its rider_photo string for Gson JSON mapping.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class DataUpload (
        @SerializedName("rider_id") val rider_id: String,
        @SerializedName("rider_photo") val rider_photo: String
)
