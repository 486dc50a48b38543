/*
 * Gson mapping for the nested pocket object, binding hyphenated JSON keys to snake_case
 * properties.
 */
package com.selretor.tronuser.Model

import com.google.gson.annotations.SerializedName

data class TronpayPockets (
    @SerializedName("pocket-name")
    val pocket_name: String,
    @SerializedName("last-used")
    val last_used: String,
    @SerializedName("pocket-id")
    val pocket_id: String,
    @SerializedName("available-balance")
    val available_balance: String,
    @SerializedName("current-balance")
    val current_balance: String
)
