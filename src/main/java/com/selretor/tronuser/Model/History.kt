/*
 * Mutable record pairing a sender, date, description and order id, all kept as strings.
 */
package com.selretor.tronuser.Model

data class History (
    var from: String,
    var date: String,
    var description: String,
    var order_id: String
)
