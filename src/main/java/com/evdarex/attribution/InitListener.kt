/*
 * The SDK reports the result of configure by calling one of these two methods.
 */
package com.evdarex.attribution

/** Callbacks for the outcome of `configure`; both run on the main dispatcher. */
interface InitListener {
    /** Init finished; [mainTimeMs] covers the synchronous setup, [totalElapsedMs] the whole init. */
    fun onInitialized(mainTimeMs: Long, totalElapsedMs: Long)

    fun onError(error: Throwable)
}
