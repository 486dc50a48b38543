/*
 * Wraps a single mutable integer status code as a response payload.
 */
package com.selretor.driver.Model

data class StatusData(var status:Int):IResponseData
