package com.evdarex.attribution.internal.referrer

import com.evdarex.attribution.internal.model.UTMParameters
import com.evdarex.attribution.internal.storage.StorageProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Persists fetched Install Referrer UTM parameters to [StorageProvider]
 * so they remain available across app hibernation, process death, and
 * device restarts.
 */
internal object ReferrerCache {

    private const val KEY_CACHE = "appstack_cached_referrer"

    /**
     * Built on first use; Kotlin's default lazy is synchronized, so concurrent first calls share
     * one adapter.
     */
    private val adapter: JsonAdapter<UTMParameters> by lazy {
        Moshi.Builder().build().adapter(UTMParameters::class.java)
    }

    /**
     * Loads cached Install Referrer UTM parameters from [storage].
     *
     * @return The cached [UTMParameters], or `null` if no cache exists
     *   or deserialization fails.
     */
    fun load(storage: StorageProvider): UTMParameters? {
        // An absent key returns null without touching the adapter.
        val json = storage.getString(KEY_CACHE) ?: return null
        return try {
            // A corrupt or unreadable stored value yields null, the same result as no cache. A
            // stored JSON `null` also yields null.
            adapter.fromJson(json)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Persists [params] to [storage].
     */
    fun save(storage: StorageProvider, params: UTMParameters) {
        try {
            val json = adapter.toJson(params)
            // putString applies asynchronously, so disk-write failures after this point are not
            // seen here.
            storage.putString(KEY_CACHE, json)
        } catch (_: Throwable) {
            // Fail-open: cache write failure degrades gracefully
        }
    }
}
