package com.evdarex.attribution.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The match service's reply, kept as the cached attribution match. */
@JsonClass(generateAdapter = true)
internal data class UserData(
    @Json(name = "deeplink_id") val deeplinkId: String? = null,
    @Json(name = "gclid") val gclid: String? = null,
    @Json(name = "query_params") val queryParams: Map<String, String>? = null,
)
