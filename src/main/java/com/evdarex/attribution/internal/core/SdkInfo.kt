package com.evdarex.attribution.internal.core

/** SDK version string. */
internal object SdkInfo {
    /**
     * Every reader gets this one string, so a change here shows up wherever the version is
     * reported.
     */
    val VERSION = "1.5.0"
}
