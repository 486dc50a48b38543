/*
 * Builds the Retrofit service for the backend, pairing a lenient Gson converter with an OkHttp
 * client whose body logging is limited to debug builds.
 */
package com.selretor.tronuser.API

import com.google.gson.GsonBuilder
import com.selretor.tronuser.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

   var  BASE_URL = "https://prodbandung.selretor.com/tron-bandung/API/"


    /**
     * A custom getter, so each access builds a fresh Gson, OkHttp client and Retrofit proxy,
     * reading BASE_URL at that moment.
     */
    val getClient: ApiInterface get() {

        val gson = GsonBuilder()
            .setLenient()
            .create()

        // Request and response bodies carry login, OTP and session data; log them only in debug builds
        val logging = HttpLoggingInterceptor()
        logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        val httpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
        val retrofit = Retrofit.Builder().baseUrl(BASE_URL).client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()


        return retrofit.create(ApiInterface::class.java)
    }


}
