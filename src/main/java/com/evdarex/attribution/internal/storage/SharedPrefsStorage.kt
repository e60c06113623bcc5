package com.evdarex.attribution.internal.storage

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Android implementation of [StorageProvider] using [SharedPreferences].
 *
 * Thread-safe via [ReentrantLock] for concurrent read/write safety.
 * Callers are expected to invoke methods on an appropriate dispatcher
 * (e.g., `Dispatchers.IO`).
 *
 * @param context Application context for SharedPreferences access.
 * @param prefsName Name of the SharedPreferences file.
 */
class SharedPrefsStorage(
    context: Context,
    prefsName: String = DEFAULT_PREFS_NAME,
) : StorageProvider {

    /**
     * The application context keeps no Activity alive. MODE_PRIVATE limits the file to this app.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(
            prefsName,
            Context.MODE_PRIVATE,
        )

    /**
     * Serializes each edit with its apply or commit, so calls on different threads never
     * interleave.
     */
    private val lock = ReentrantLock()

    override fun putString(key: String, value: String) {
        lock.withLock {
            // apply updates memory at once and writes to disk in the background, with no result
            // reported.
            prefs.edit().putString(key, value).apply()
        }
    }

    override fun putStringSync(key: String, value: String) {
        lock.withLock {
            // commit blocks until the disk write finishes, so do not call this on the main thread.
            prefs.edit().putString(key, value).commit()
        }
    }

    override fun getString(key: String): String? = lock.withLock {
        prefs.getString(key, null)
    }

    override fun remove(key: String) {
        lock.withLock {
            prefs.edit().remove(key).apply()
        }
    }

    override fun clear() {
        lock.withLock {
            // Removes every key in this prefs file, including both cache entries.
            prefs.edit().clear().apply()
        }
    }

    companion object {
        const val DEFAULT_PREFS_NAME = "appstack_attribution_sdk_prefs"
    }
}
