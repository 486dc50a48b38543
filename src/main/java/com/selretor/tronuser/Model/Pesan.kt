/*
 * Mutable two-string record of a sender and a description.
 */
package com.selretor.tronuser.Model

data class Pesan(
    var from: String,
    var description: String
)
