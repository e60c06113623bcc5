package com.evdarex.attribution.internal.referrer

import com.evdarex.attribution.internal.model.UTMParameters

/**
 * Contract for fetching Install Referrer UTM parameters.
 */
internal interface ReferrerProvider {

    /**
     * Fetches UTM parameters from the Install Referrer.
     *
     * @return [UTMParameters] from the referrer, or `null` if none
     *   is available.
     */
    suspend fun getInstallReferrer(): UTMParameters?
}
