/*
 * Reads the install referrer through the Play Install Referrer library and turns it into
 * UTMParameters, trying the storage-backed ReferrerCache first. getInstallReferrer returns a
 * cached value when there is one. Otherwise fetchFromPlayStore turns the library's callback-based
 * connection into a suspending call, parse splits the referrer query string, and a non-null result
 * is written back to the cache. Every failure path yields null and leaves the cache untouched: a
 * non-OK response, an exception while reading, a disconnect or a failed connection.
 */
package com.evdarex.attribution.internal.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.evdarex.attribution.internal.core.Logger
import com.evdarex.attribution.internal.model.UTMParameters
import com.evdarex.attribution.internal.storage.StorageProvider
import java.net.URLDecoder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [ReferrerProvider] over the Play Install Referrer library. A referrer read once is kept in
 * [ReferrerCache]; an answer other than OK caches nothing, so a later launch asks again.
 */
internal class PlayStoreReferrerProvider(
    private val context: Context,
    private val storage: StorageProvider,
) : ReferrerProvider {

    override suspend fun getInstallReferrer(): UTMParameters? {
        // The cache is checked before any connection is made, so once a read has succeeded, later
        // calls never reach the referrer service.
        ReferrerCache.load(storage)?.let { return it }
        // `also` runs only after the `?.` null check, so a null result falls straight through
        // without writing anything.
        return fetchFromPlayStore()?.also { ReferrerCache.save(storage, it) }
    }

    private suspend fun fetchFromPlayStore(): UTMParameters? = suspendCancellableCoroutine { cont ->
        val client = InstallReferrerClient.newBuilder(context).build()
        // Resumes once: the first answer wins, a later disconnect is ignored.
        fun finish(result: UTMParameters?) {
            // Setup, disconnect and the catch block can each call finish, and resuming the same
            // continuation twice would throw.
            if (cont.isActive) cont.resume(result)
        }
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val result = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            parse(client.installReferrer)
                        } catch (e: Exception) {
                            Logger.d(TAG, "Install referrer read failed: $e")
                            null
                        }
                    } else {
                        Logger.d(TAG, "Install referrer unavailable: response $responseCode")
                        null
                    }
                    // The connection is closed after every setup answer, OK or not, before the
                    // caller is resumed.
                    client.endConnection()
                    finish(result)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    finish(null)
                }
            })
        } catch (e: Exception) {
            Logger.d(TAG, "Install referrer connection failed: $e")
            // startConnection can throw synchronously; the caller then gets null rather than the
            // exception.
            finish(null)
        }
    }

    private fun parse(details: ReferrerDetails): UTMParameters {
        val raw = details.installReferrer
        // For "utm_source=news&gclid=g-9&x" there are three pairs, and "x" has no '=' so it is
        // dropped. limit = 2 keeps later '=' signs in the value, so "a=b=c" maps a to "b=c".
        // Decoding happens after the split, so an encoded %26 inside a value does not split it. A
        // null referrer becomes "", which yields an empty map. On duplicate keys, toMap keeps the
        // last one.
        val query = raw.orEmpty().split("&").mapNotNull { pair ->
            val parts = pair.split("=", limit = 2)
            if (parts.size == 2) URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts[1], "UTF-8") else null
        }.toMap()
        // rawReferrer keeps the undecoded string, including any pairs that were dropped above.
        return UTMParameters(
            utmSource = query["utm_source"],
            utmMedium = query["utm_medium"],
            utmCampaign = query["utm_campaign"],
            utmTerm = query["utm_term"],
            utmContent = query["utm_content"],
            gclid = query["gclid"],
            rawReferrer = raw,
            referrerClickTimestampSec = details.referrerClickTimestampSeconds,
            appInstallTimestampSec = details.installBeginTimestampSeconds,
        )
    }

    private companion object {
        const val TAG = "PlayStoreReferrer"
    }
}
