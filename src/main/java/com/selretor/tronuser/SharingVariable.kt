/*
 * Holds app-wide mutable state as top-level internal vars: current, pickup and destination
 * coordinates, the selected mode and halte flags, user profile, trip source and destination halte
 * data, and driver details. Values persist for the process until reassigned, and no
 * synchronization is shown. It also defines request-code constants and helpers that format
 * timestamps relative to now, hash text with SHA-1, and store doubles in SharedPreferences.
 */
package com.selretor.tronuser

import android.content.SharedPreferences
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal var nowLatitude:Double = 0.0
internal var nowLongitude:Double = 0.0

internal var pickLatitude:Double = 0.0
internal var pickLongitude:Double = 0.0

internal var destHalteLatitude:Double = 0.0
internal var destHalteLongitude:Double = 0.0

internal var mode_selection:Int = 0

internal var is_halte_process:Boolean = false
internal var is_halte_selected:Boolean = false

internal var destPrice:Long = 0

/**
 * Stays null until some caller assigns it, so every read needs a null check.
 */
internal var direction : DirectionsUtil? = null

internal var user_id:String? = ""
internal var user_name:String? = ""
internal var user_email:String? = ""
internal var user_phone:String? = ""
internal var user_first_name:String? = ""
internal var user_last_name:String? = ""
internal var user_order_num:Int? = 0
internal var user_order_id:String? = ""
internal var user_session:String? = ""
internal var user_picture:String? = ""

internal var otp_expiry:String? = ""

/**
 * Defaults to one passenger rather than zero.
 */
internal var numPassangers : Int = 1
internal var paymentMethod : String? = "0"

internal var potonganPromo : Int = 0

internal var srcName:String = ""
internal var srcAddress:String = ""
internal var srcLatitude:Double? = 0.0
internal var srcLongitude:Double? = 0.0
internal var srcHalteID:String = ""
internal var srcHalteSort:String = ""
internal var srcHalteName:String = ""
internal var srcRuteID:String = ""
internal var srcHalteLatitude:Double = 0.0
internal var srcHalteLongitude:Double = 0.0

internal var destName:String = ""
internal var destAddress:String = ""
internal var destRuteID:String = ""
internal var destLatitude:Double? = 0.0
internal var destLongitude:Double? = 0.0
internal var destHalteID:String = ""
internal var destHalteName:String = ""

internal var driverPhone : String? = ""
internal var driverName : String? = ""
internal var driverPlate : String? = ""
internal var driverVehicle : String? = ""
internal var driverDate : String? = ""
internal var driverRating : Float? = 0.0f
internal var driverETA : String? = ""

/**
 * Each request code has a distinct value, so activity results can be told apart by code alone.
 */
const val REQUEST_CODE_PICKUP = 101
const val REQUEST_CODE_DROPOFF = 102
const val REQUEST_CODE_CONFIRM = 103
const val REQUEST_CODE_SEARCH = 104
const val REQUEST_CODE_CANCEL = 199
const val REQUEST_CODE_FINISH = 200
const val REQUEST_CODE_DRIVE = 110
const val GPS_REQUEST_CODE = 999
const val APP_ID = "Tron_01"

internal val PREFS_FILENAME = "com.selretor.tronuser.prefs"
internal val SALT_KEY = "YOUR_SALT_KEY"

/**
 * Picks a pattern by comparing the timestamp with the current time, using Calendar's default time
 * zone. The same day gives "HH:mm", another day of the same year gives "d MMM, HH:mm", and any
 * other year, past or future, gives "MMM yyyy".
 */
internal fun formatTime(time: Long) : String {
    val otherCalendar = Calendar.getInstance()
    otherCalendar.timeInMillis = time
    val thisCalendar = Calendar.getInstance()
    thisCalendar.timeInMillis = System.currentTimeMillis()

    val dateFormat =
        // Same year
        if (otherCalendar.get(Calendar.YEAR) == thisCalendar.get(Calendar.YEAR)) {
            // Same day of the year
            if (otherCalendar.get(Calendar.DAY_OF_YEAR) == thisCalendar.get(Calendar.DAY_OF_YEAR)) {
                SimpleDateFormat("HH:mm", Locale.US)
            } else {
                SimpleDateFormat("d MMM, HH:mm", Locale.US)
            }
        } else {
                SimpleDateFormat("MMM yyyy", Locale.US)
        }

    return dateFormat.format(time)
}

fun sha1(text: String): String {
    val bytes = MessageDigest.getInstance("SHA-1").digest(text.toByteArray())
    // Each byte becomes two uppercase hex digits, with negative bytes printed unsigned (-1 gives
    // "FF"), so the 20-byte digest yields 40 characters.
    return bytes.joinToString("") {
        "%02X".format(it)
    }
}

/**
 * Stores the raw bit pattern as a Long so the exact double, including NaN and -0.0, round-trips.
 */
fun SharedPreferences.Editor.putDouble(key: String,value: Double) = putLong(key, java.lang.Double.doubleToRawLongBits(value))

/**
 * The default is encoded the same way, so a missing key decodes back to that default.
 */
fun SharedPreferences.getDouble(key: String, default: Double) = java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToRawLongBits(default)))
