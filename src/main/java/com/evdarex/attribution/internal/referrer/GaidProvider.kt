package com.evdarex.attribution.internal.referrer

/**
 * Provides the Google Advertising ID via Google Play Services.
 * Returns null if GMS is not available or the user has opted out of ad tracking.
 */
internal interface GaidProvider {
    /**
     * Null is a normal result; callers must handle a missing ID.
     */
    suspend fun getGaid(): String?
}
