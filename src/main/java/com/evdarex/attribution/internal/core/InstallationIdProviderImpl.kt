/*
 * Reads the id under a fixed storage key. Only when nothing is stored does it write a fresh UUID,
 * with the synchronous put, before returning it, so a read in a later launch finds the same value.
 */
package com.evdarex.attribution.internal.core

import com.evdarex.attribution.internal.storage.StorageProvider
import java.util.UUID

/** A random UUID made on first use and kept in [storage], so later calls and launches reuse it. */
internal class InstallationIdProviderImpl(
    private val storage: StorageProvider,
) : InstallationIdProvider {

    // Synchronized so two first calls cannot each make and store a different id.
    @Synchronized
    override fun getInstallationId(): String =
        storage.getString(KEY_INSTALLATION_ID)
            ?: UUID.randomUUID().toString().also { storage.putStringSync(KEY_INSTALLATION_ID, it) }

    private companion object {
        /**
         * Renaming this key would make every existing install get a new id.
         */
        const val KEY_INSTALLATION_ID = "sdk_installation_id"
    }
}
