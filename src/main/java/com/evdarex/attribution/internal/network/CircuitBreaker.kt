package com.evdarex.attribution.internal.network

/**
 * Opens after [threshold] failures in a row; a success closes it. Once open, it lets sends through
 * again after [coolDownMs], and a failure among them opens it for another cool-down.
 */
internal class CircuitBreaker(
    private val threshold: Int,
    private val coolDownMs: Long = 30_000L,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    private var consecutiveFailures = 0
    private var openedAtMs = 0L

    @Synchronized
    fun isOpen(): Boolean = consecutiveFailures >= threshold && clock() - openedAtMs < coolDownMs

    @Synchronized
    fun onSuccess() {
        consecutiveFailures = 0
    }

    @Synchronized
    fun onFailure() {
        consecutiveFailures++
        if (consecutiveFailures >= threshold) openedAtMs = clock()
    }
}
