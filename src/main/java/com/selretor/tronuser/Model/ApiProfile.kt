/*
 * Gson maps a profile response onto this class by @SerializedName: status and message keep their
 * keys, while each rider_ key lands in a shorter property, such as rider_photo in photoURL.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class ApiProfile (
    @SerializedName("status")
    val status:String,
    @SerializedName("message")
    val message:String,
    @SerializedName("rider_name")
    val name:String,
    @SerializedName("rider_email")
    val email:String,
    @SerializedName("rider_firstname")
    val name_first:String,
    @SerializedName("rider_lastname")
    val name_last:String,
    @SerializedName("rider_phone")
    val phone:String,
    @SerializedName("rider_photo")
    val photoURL:String

)
