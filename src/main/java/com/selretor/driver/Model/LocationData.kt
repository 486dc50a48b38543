/*
 * Mutable coordinate pair as a response payload; being a data class, equality compares both
 * latitude and longitude.
 */
package com.selretor.driver.Model

data class LocationData(var latitude:Double, var longitude:Double):IResponseData
