package com.evdarex.attribution.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** What the install referrer told: its UTM values, gclid, the raw string and both timestamps. */
@JsonClass(generateAdapter = true)
internal data class UTMParameters(
    @Json(name = "utm_source") val utmSource: String? = null,
    @Json(name = "utm_medium") val utmMedium: String? = null,
    @Json(name = "utm_campaign") val utmCampaign: String? = null,
    @Json(name = "utm_term") val utmTerm: String? = null,
    @Json(name = "utm_content") val utmContent: String? = null,
    @Json(name = "gclid") val gclid: String? = null,
    @Json(name = "raw_referrer") val rawReferrer: String? = null,
    @Json(name = "referrer_click_ts") val referrerClickTimestampSec: Long? = null,
    @Json(name = "app_install_ts") val appInstallTimestampSec: Long? = null,
)
