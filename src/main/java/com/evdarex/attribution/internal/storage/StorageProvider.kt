package com.evdarex.attribution.internal.storage

/**
 * Abstraction for SDK key-value persistence.
 *
 * Keeps SDK storage framework-agnostic and testable.
 *
 * Implementations must be thread-safe for concurrent read/write access.
 */
internal interface StorageProvider {

    /** Persists a string value under the given [key]. */
    fun putString(key: String, value: String)

    /**
     * Persists a string value synchronously. Use only for critical-path writes
     * where durability is required before returning.
     */
    fun putStringSync(key: String, value: String)

    /** Retrieves a string value for the given [key], or `null` if absent. */
    fun getString(key: String): String?

    /** Removes the entry for the given [key]. */
    fun remove(key: String)

    /** Clears all entries from storage. */
    fun clear()
}
