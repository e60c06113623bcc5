package com.evdarex.attribution.internal.storage

import com.evdarex.attribution.internal.core.Logger
import com.evdarex.attribution.internal.model.UserData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Persists [UserData] (parsed attribution match results) to [StorageProvider]
 * as a single JSON entry.
 *
 * Data survives app hibernation, process death, and device restarts.
 */
internal object UserDataCache {

    /**
     * Renaming this key orphans existing cached data, and the next load returns null.
     */
    private const val KEY_USER_DATA = "appstack_user_data"

    private val adapter: JsonAdapter<UserData> by lazy {
        Moshi.Builder().build().adapter(UserData::class.java)
    }

    /**
     * Loads cached [UserData] from [storage].
     *
     * @return The cached [UserData], or `null` if no cached data exists
     *   or deserialization fails.
     */
    fun load(storage: StorageProvider): UserData? {
        val json = storage.getString(KEY_USER_DATA)
        if (json == null) {
            Logger.d("UserDataCache", "No cached UserData found")
            return null
        }
        return try {
            // A stored JSON `null` parses to null, which is returned without the log below.
            val data = adapter.fromJson(json)
            if (data != null) {
                // Logs only a redacted deeplinkId, whether gclid is present, and the queryParams
                // key names, never their values.
                Logger.d(
                    "UserDataCache",
                    "Loaded cached UserData: " +
                        "deeplinkId=${Logger.redact(data.deeplinkId)} " +
                        "gclid=${if (data.gclid != null) "present" else "absent"} " +
                        "queryKeys=${data.queryParams?.keys}",
                )
            }
            data
        } catch (e: Throwable) {
            // Parse failures are treated like an absent cache, so the caller gets null.
            Logger.w("UserDataCache", "Failed to parse cached UserData: ${e.message}")
            null
        }
    }

    /**
     * Persists [data] to [storage] synchronously.
     */
    fun save(storage: StorageProvider, data: UserData) {
        try {
            val json = adapter.toJson(data)
            // A synchronous write ensures the data is on disk before save returns and survives an
            // immediate process death. It blocks the caller.
            storage.putStringSync(KEY_USER_DATA, json)
            Logger.d(
                "UserDataCache",
                "Saved UserData: " +
                    "deeplinkId=${Logger.redact(data.deeplinkId)} " +
                    "gclid=${if (data.gclid != null) "present" else "absent"} " +
                    "queryKeys=${data.queryParams?.keys}",
            )
        } catch (e: Throwable) {
            // Failures are swallowed, and the caller cannot tell that the save did not persist.
            Logger.w("UserDataCache", "Failed to save UserData: ${e.message}")
        }
    }

    /**
     * Removes cached [UserData] from [storage].
     */
    fun clear(storage: StorageProvider) {
        // Removal is applied asynchronously, but a following load in the same process already sees
        // it gone.
        storage.remove(KEY_USER_DATA)
    }
}
