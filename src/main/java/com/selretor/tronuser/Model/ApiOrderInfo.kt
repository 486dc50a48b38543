/*
 * Holds one order's data as read from a JSON response, with each JSON key mapped onto a Kotlin
 * property by Gson's SerializedName annotation so that the property names need not follow the key
 * names. The class only carries data and has no methods of its own beyond those Kotlin generates
 * for a data class.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * Every value is kept as a String, including the coordinates, the distance, the total cost, the
 * dates and the is_pickup, is_ongoing, is_completed and is_cancel flags, so callers must parse
 * them before doing arithmetic or tests on them. The message property is filled from the JSON key
 * "messages", not "message". Only rating_average and jumlah_penumpang are declared nullable.
 */
data class ApiOrderInfo(
    @SerializedName("status")
    val status: String,
    @SerializedName("messages")
    val message: String,
    @SerializedName("driver_id")
    val driver_id: String,
    @SerializedName("rating_average")
    val rating_average: String?,
    @SerializedName("order_id")
    val order_id: String,
    @SerializedName("order_status")
    val order_status: String,
    @SerializedName("orderdate")
    val orderdate: String,
    @SerializedName("spj_id")
    val spj_id: String,
    @SerializedName("trayek_id")
    val trayek_id: String,
    @SerializedName("rute_id")
    val rute_id: String,
    @SerializedName("haltename_start")
    val haltename_start: String,
    @SerializedName("haltename_end")
    val haltename_end: String,
    @SerializedName("nomorhalte_start")
    val nomorhalte_start: String,
    @SerializedName("nomorhalte_end")
    val nomorhalte_end: String,
    @SerializedName("halteid_start")
    val halteid_start: String,
    @SerializedName("halteid_end")
    val halteid_end: String,
    @SerializedName("jarak_perjalanan")
    val jarak_perjalanan: String,
    @SerializedName("lat_pickup")
    val lat_pickup: String,
    @SerializedName("lon_pickup")
    val lon_pickup: String,
    @SerializedName("lat_destination")
    val lat_destination: String,
    @SerializedName("lon_destination")
    val lon_destination: String,
    @SerializedName("jumlah_penumpang")
    val jumlah_penumpang: String?,
    @SerializedName("biaya_total")
    val biaya_total: String,
    @SerializedName("is_pickup")
    val is_pickup: String,
    @SerializedName("pickup_date")
    val pickup_date: String,
    @SerializedName("is_ongoing")
    val is_ongoing: String,
    @SerializedName("ongoing_date")
    val ongoing_date: String,
    @SerializedName("is_completed")
    val is_completed: String,
    @SerializedName("is_cancel")
    val is_cancel: String,
    @SerializedName("canceldate")
    val canceldate: String,
    @SerializedName("driver_name")
    val driver_name: String,
    @SerializedName("driver_phone_number")
    val driver_phone_number: String,
    @SerializedName("vehicle_id")
    val vehicle_id: String,
    @SerializedName("vehicle_plat_number")
    val vehicle_plat_number: String,
    @SerializedName("payment_method")
    val payment_method: String
)
