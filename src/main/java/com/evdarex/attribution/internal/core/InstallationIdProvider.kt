package com.evdarex.attribution.internal.core

/** Provides the installation identifier. */
interface InstallationIdProvider {
    /**
     * Read once per tracked event and sent as the appstackId field.
     */
    fun getInstallationId(): String
}
