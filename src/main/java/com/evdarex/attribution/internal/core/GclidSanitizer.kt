package com.evdarex.attribution.internal.core

/** Normalizes gclid values, dropping blank and unresolved placeholder values. */
internal object GclidSanitizer {
    /**
     * Blank values and the literal unfilled "{gclid}" placeholder become null. Others are
     * unchanged.
     */
    fun sanitize(candidate: String?): String? {
        if (candidate.isNullOrBlank()) return null
        if (candidate == "{gclid}") return null
        return candidate
    }
}
