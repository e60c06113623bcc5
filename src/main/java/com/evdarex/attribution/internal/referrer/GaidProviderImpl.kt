/*
 * Fetches the advertising ID on the IO dispatcher and memoizes the outcome. Once resolved is true,
 * calls return cached without asking Play Services again; a
 * GooglePlayServicesNotAvailableException counts as final, while other exceptions leave resolved
 * false so the next call retries.
 */
package com.evdarex.attribution.internal.referrer

import android.content.Context
import com.evdarex.attribution.internal.core.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GaidProviderImpl(
    private val context: Context
) : GaidProvider {

    companion object {
        private const val TAG = "GaidProvider"
    }

    @Volatile
    private var cached: String? = null

    /**
     * Needed because a null in cached alone cannot tell "resolved to no ID" from "never looked
     * up".
     */
    @Volatile
    private var resolved: Boolean = false

    override suspend fun getGaid(): String? = withContext(Dispatchers.IO) {
        if (resolved) return@withContext cached

        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Limit-ad-tracking, a null id or a blank id all give null.
            val gaid = if (info.isLimitAdTrackingEnabled || info.id.isNullOrBlank()) null else info.id
            cached = gaid
            // Set after cached, so a caller that reads resolved as true also sees the stored
            // value.
            resolved = true
            if (gaid != null) {
                Logger.d(TAG, "GAID retrieved successfully")
            } else if (info.isLimitAdTrackingEnabled) {
                Logger.d(TAG, "GAID not used: limit ad tracking enabled")
            }
            gaid
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger.d(TAG, "GAID unavailable: ${e.message}")
            resolved = true
            null
        } catch (e: Exception) {
            Logger.d(TAG, "GAID lookup failed, will retry on next call: ${e.message}")
            null
        }
    }
}
