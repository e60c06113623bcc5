/*
 * Holds one required double transaction value, read from the JSON key "value".
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransactionDetails(
    @Json(name = "value") val value: Double,
)
