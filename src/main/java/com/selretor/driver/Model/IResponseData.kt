/*
 * Marker interface with no members, implemented here by LocationData and StatusData as response
 * payloads.
 */
package com.selretor.driver.Model

interface IResponseData
