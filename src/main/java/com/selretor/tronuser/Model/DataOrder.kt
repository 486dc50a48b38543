/*
 * Holds one order record that Gson maps to and from JSON, where each @SerializedName key matches
 * its property name, so renaming a property keeps the JSON key unchanged.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, including orderdate and the count and cost fields, so callers
 * must parse any numbers or dates themselves.
 */
data class DataOrder (
        @SerializedName("rider_id") val rider_id: String,
        @SerializedName("order_id") val order_id: String,
        @SerializedName("halteid_start") val halteid_start: String,
        @SerializedName("haltename_start") val haltename_start: String,
        @SerializedName("halteid_end") val halteid_end: String,
        @SerializedName("haltename_end") val haltename_end: String,
        @SerializedName("jarak_perjalanan") val jarak_perjalanan: String,
        @SerializedName("jumlah_penumpang") val jumlah_penumpang: String,
        @SerializedName("biaya_total") val biaya_total: String,
        @SerializedName("orderdate") val orderdate: String
)
