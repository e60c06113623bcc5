package com.evdarex.attribution.internal.core

import android.util.Log
import com.evdarex.attribution.LogLevel

/**
 * Leveled logger. The host-visible level ([setLevel], default INFO) governs every host-visible
 * [d]/[i]/[w]/[e] call.
 *
 * The dev/QA-only trace goes through the separate [internal] channel, gated by [internalGate]. Its own
 * [Log.isLoggable] tag keeps it independent of the host-visible level. Runtime trigger:
 *
 *     adb shell setprop log.tag.AppstackSdk.Internal DEBUG
 *     adb shell setprop log.tag.AppstackSdk.Internal INFO    # back to silent
 *
 * Every message carries a `[Component]` prefix (e.g. `[Config]`) so it is clear which SDK module
 * produced a log.
 */
internal object Logger {
    const val TAG = "AppstackSdk"
    /**
     * Checked with Log.isLoggable, so it must stay within Android's 23-character tag limit. This
     * one is 20.
     */
    const val INTERNAL_TAG = "AppstackSdk.Internal"
    // Host-visible verbosity (default INFO); the d/i/w/e gates below are driven solely by this.
    private var level: LogLevel = LogLevel.INFO
    // Whether the `internal` tag is enabled. Overridable so tests can flip it without touching Log.isLoggable.
    var internalGate: () -> Boolean = { Log.isLoggable(INTERNAL_TAG, Log.DEBUG) }

    fun setLevel(l: LogLevel) {
        level = l
    }

    /**
     * Passes when l's ordinal is at least the current level's, so this depends on LogLevel being
     * declared from most to least verbose. At WARN, w and e print while d and i are skipped.
     */
    private fun shouldLog(l: LogLevel): Boolean = l.ordinal >= level.ordinal

    // Every message is prefixed with its module tag, e.g. `[Config] message`.
    private fun msg(source: String, message: String): String = "[$source] $message"

    /**
     * All host-visible output goes under the single TAG. The caller's tag only becomes the
     * bracketed prefix.
     */
    fun d(tag: String, msg: String) { if (shouldLog(LogLevel.DEBUG)) Log.d(TAG, msg(tag, msg)) }
    fun i(tag: String, msg: String) { if (shouldLog(LogLevel.INFO)) Log.i(TAG, msg(tag, msg)) }
    fun w(tag: String, msg: String) { if (shouldLog(LogLevel.WARN)) Log.w(TAG, msg(tag, msg)) }
    fun e(tag: String, msg: String, t: Throwable? = null) { if (shouldLog(LogLevel.ERROR)) Log.e(TAG, msg(tag, msg), t) }

    /**
     * Dev/QA-only trace of SDK-internal flow.
     * Callers must pass secrets only through [redact].
     */
    fun internal(tag: String, msg: String) { if (internalGate()) Log.d(INTERNAL_TAG, msg(tag, msg)) }

    /** Redact a secret for logs: first 4 chars + length. Returns "null" for null. */
    fun redact(value: String?): String = if (value == null) "null"
    else value.take(4) + "…(" + value.length + ")"
}
