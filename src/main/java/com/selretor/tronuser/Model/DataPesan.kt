/*
 * Maps a JSON message through Gson; the content property reads the content_messages key.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class DataPesan(
        @SerializedName("id")val id: String,
        @SerializedName("messages_date")val messages_date:String,
        @SerializedName("content_messages")val content: String
)
