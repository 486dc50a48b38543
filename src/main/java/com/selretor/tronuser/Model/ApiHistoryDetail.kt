/*
 * Holds one order's detail record as Gson decodes it from a JSON response. It covers the response
 * status and message, the driver and vehicle, the stops at each end of the trip, the pickup and
 * destination coordinates, the passenger count, the total cost, the progress flags with their
 * dates, and the payment method. Every value arrives and is kept as a String, so numbers,
 * coordinates and flags must be parsed by whoever reads them.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiHistoryDetail(

	@field:SerializedName("status")
	val status: String,

	@field:SerializedName("messages")
	val messages: String,

	@field:SerializedName("driver_id")
	val driver_id: String,

	@field:SerializedName("driver_photourl")
	val driver_photourl: String,
	
	@field:SerializedName("order_id")
	val order_id: String,

	@field:SerializedName("order_status")
	val order_status: String,

	@field:SerializedName("orderdate")
	val orderdate: String,

	@field:SerializedName("spj_id")
	val spj_id: String,

	@field:SerializedName("trayek_id")
	val trayek_id: String,

	@field:SerializedName("rute_id")
	val rute_id: String,

	@field:SerializedName("haltename_start")
	val haltename_start: String,

	@field:SerializedName("haltename_end")
	val haltename_end: String,

	@field:SerializedName("nomorhalte_start")
	val nomorhalte_start: String,

	@field:SerializedName("nomorhalte_end")
	val nomorhalte_end: String,

	@field:SerializedName("halteid_start")
	val halteid_start: String,

	@field:SerializedName("halteid_end")
	val halteid_end: String,

	@field:SerializedName("jarak_perjalanan")
	val jarak_perjalanan: String,

	@field:SerializedName("lat_pickup")
	val lat_pickup: String,

	@field:SerializedName("lon_pickup")
	val lon_pickup: String,

	@field:SerializedName("lat_destination")
	val lat_destination: String,

	@field:SerializedName("lon_destination")
	val lon_destination: String,

	@field:SerializedName("jumlah_penumpang")
	val jumlah_penumpang: String,

	@field:SerializedName("biaya_total")
	val biaya_total: String,

	@field:SerializedName("is_pickup")
	val is_pickup: String,

	@field:SerializedName("pickup_date")
	val pickup_date: String,

	@field:SerializedName("is_ongoing")
	val is_ongoing: String,

	@field:SerializedName("ongoing_date")
	val ongoing_date: String,

	@field:SerializedName("is_completed")
	val is_completed: String,

	@field:SerializedName("completeddate")
	val completeddate: String,

	@field:SerializedName("is_cancel")
	val is_cancel: String,

	@field:SerializedName("canceldate")
	val canceldate: String,

	@field:SerializedName("driver_name")
	val driver_name: String,

	@field:SerializedName("driver_phone_number")
	val driver_phone_number: String,

	@field:SerializedName("vehicle_plat_number")
	val vehicle_plat_number: String,

	@field:SerializedName("vehicle_id")
	val vehicle_id: String,

	@field:SerializedName("payment_method")
	val payment_method: String
)
