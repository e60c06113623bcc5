package com.evdarex.attribution.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only app_id is required; a missing enabled key yields true, and other missing keys yield null.
 */
@JsonClass(generateAdapter = true)
internal data class RemoteConfig(
    @Json(name = "app_id") val appId: String,
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "match_url") val matchUrl: String? = null,
    /**
     * The install retry window (in seconds).
     *
     * `null` when the backend omits this field.
     */
    @Json(name = "install_retry_window_seconds") val installRetryWindowSeconds: Int? = null,
)
