/*
 * Maps one JSON order object through Gson onto ten String properties, joining order status and
 * date with driver and vehicle details.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * Unlike DataOrder it carries no halteid fields, only the haltename_start and haltename_end names.
 */
data class DataOrderUser(
        @SerializedName("order_id") val order_id: String,
        @SerializedName("order_status") val order_status: String,
        @SerializedName("orderdate") val orderdate: String,
        @SerializedName("driver_id") val driver_id: String,
        @SerializedName("driver_name") val driver_name: String,
        @SerializedName("driver_phone_number") val driver_phone_number: String,
        @SerializedName("vehicle_id") val vehicle_id: String,
        @SerializedName("vehicle_plat_number") val vehicle_plat_number: String,
        @SerializedName("haltename_start") val haltename_start: String,
        @SerializedName("haltename_end") val haltename_end: String
)
