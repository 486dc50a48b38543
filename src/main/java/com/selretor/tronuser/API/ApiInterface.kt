/*
 * Declares the backend's rider endpoints as Retrofit calls: every method POSTs a JsonObject body
 * to a path relative to ApiClient.BASE_URL and returns an unexecuted Call whose response Gson
 * parses into the named model. The caller builds the JSON payload and chooses whether to execute
 * or enqueue it; nothing here checks the payload's fields. Several endpoints share a response
 * model, and only riderSession adds its own headers.
 */
package com.selretor.tronuser.API

import com.google.gson.JsonObject
import com.selretor.tronuser.Model.ApiBalanceCheck
import com.selretor.tronuser.Model.ApiBonusCount
import com.selretor.tronuser.Model.ApiDriverPosition
import com.selretor.tronuser.Model.ApiGetImages
import com.selretor.tronuser.Model.ApiHalte
import com.selretor.tronuser.Model.ApiHalteBiaya
import com.selretor.tronuser.Model.ApiHalteJemput
import com.selretor.tronuser.Model.ApiHalteTurun
import com.selretor.tronuser.Model.ApiHistoryDetail
import com.selretor.tronuser.Model.ApiHistoryOrder
import com.selretor.tronuser.Model.ApiLoginOtp
import com.selretor.tronuser.Model.ApiOrder
import com.selretor.tronuser.Model.ApiOrderInfo
import com.selretor.tronuser.Model.ApiOtpValidate
import com.selretor.tronuser.Model.ApiPesan
import com.selretor.tronuser.Model.ApiProfile
import com.selretor.tronuser.Model.ApiPromo
import com.selretor.tronuser.Model.ApiRegister
import com.selretor.tronuser.Model.ApiSession
import com.selretor.tronuser.Model.ApiStatus
import com.selretor.tronuser.Model.ApiUpload

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiInterface {

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
     * replacing it.
     */
    @POST("tron_get_images_halte/")
    fun riderGetHalteImages(@Body dataSend: JsonObject): Call<ApiGetImages>

    /**
     * Cancel, rating and order submission all parse into ApiOrder, so a change to that model
     * affects all three.
     */
    @POST("tron_rider_set_cancel_pickup_by_rider/")
    fun riderCancelOrder(@Body dataSend: JsonObject): Call<ApiOrder>

    @POST("tron_rider_cek_bonus/")
    fun riderBonusCheck(@Body dataSend: JsonObject): Call<ApiBonusCount>

    @POST("tron_rider_set_rating/")
    fun riderRatingOrder(@Body dataSend: JsonObject): Call<ApiOrder>

    @POST("tron_rider_get_driver_position/")
    fun riderCheckDriverPosition(@Body dataSend: JsonObject): Call<ApiDriverPosition>

    @POST("tron_rider_login/")
    fun riderLogin(@Body dataSend: JsonObject): Call<ApiLoginOtp>

    @POST("tron_rider_history_order/")
    fun riderOrderHistory(@Body dataSend: JsonObject): Call<ApiHistoryOrder>

    @POST("tron_rider_get_detail_order/")
    fun riderOrderHistoryDetail(@Body dataSend: JsonObject): Call<ApiHistoryDetail>

    @POST("tron_check_saldo/")
    fun checkTronpayBalance(@Body dataSend: JsonObject): Call<ApiBalanceCheck>

    @POST("tron_rider_get_profile/")
    fun riderProfile(@Body dataSend: JsonObject): Call<ApiProfile>

    @POST("tron_rider_registrasi/")
    fun riderRegister(@Body dataSend: JsonObject) : Call<ApiRegister>

    @POST("tron_rider_hitung_biaya/")
    fun riderHalteBiaya(@Body dataSend: JsonObject): Call<ApiHalteBiaya>

    @POST("tron_rider_get_titik_turun/")
    fun riderHalteTurun(@Body dataSend: JsonObject): Call<ApiHalteTurun>

    @POST("tron_rider_cekpromo/")
    fun riderPromo(@Body dataSend: JsonObject): Call<ApiPromo>

    @POST("tron_rider_get_titik_jemput/")
    fun riderHalteJemput(@Body dataSend: JsonObject): Call<ApiHalteJemput>

    @POST("tron_rider_get_halte_terdekat/")
    fun riderHalteTerdekat(@Body dataSend: JsonObject): Call<ApiHalte>

    @POST("tron_rider_cek_order/")
    fun riderCheckOrder(@Body dataSend: JsonObject): Call<ApiOrderInfo>

    @POST("tron_rider_submit_order/")
    fun riderOrder(@Body dataSend: JsonObject): Call<ApiOrder>

    /**
     * Retrofit lets this Content-Type override the one the Gson converter gives the body, so the
     * request goes out as application/json without a charset parameter; Accept asks for a JSON
     * reply.
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("tron_rider_get_session/")
    fun riderSession(@Body dataSend: JsonObject): Call<ApiSession>



    @POST("tron_rider_get_pesan/")
    fun riderGetPesan(@Body dataSend: JsonObject): Call<ApiPesan>

    /**
     * Edit profile and version check both parse into ApiStatus, so changing that model touches
     * both.
     */
    @POST("tron_rider_edit_profile/")
    fun riderEditProfile(@Body dataSend: JsonObject): Call<ApiStatus>


    /**
     * The upload also travels in the JSON body rather than as multipart, so the caller must encode
     * the photo into a JsonObject field.
     */
    @POST("tron_rider_upload_photo/")
    fun riderUploadPhoto(@Body dataSend: JsonObject): Call<ApiUpload>

    @POST("tron_validate_rider_otp/")
    fun riderOtpValidate(@Body dataSend: JsonObject): Call<ApiOtpValidate>

    @POST("tron_rider_version/")
    fun riderCheckVersion(@Body dataSend: JsonObject): Call<ApiStatus>
}
