/*
 * Pairs a location with its id, and toString yields only the location text.
 */
package com.selretor.tronuser.Model

class TestModel (loc: String, id:String) {
    var location: String = loc
    var locationId: String = id

    override fun toString(): String {
        return location
    }
}
