package com.evdarex.attribution.internal.core

import com.evdarex.attribution.EventType

/**
 * Buffers events fired before init completes: while BUFFERING they are held; once [open] is called the
 * state is OPEN and events are sent directly; after [discard] it is DISCARDED and events are dropped.
 *
 * Bounded: at [maxSize] new events are rejected with [Offer.DROPPED_FULL], so a never-resolving init
 * cannot grow it without limit. [open] drains and switches state in one synchronized step, so a
 * concurrent [offer] lands in exactly one bucket — either it was drained into the replay list or it
 * observes OPEN and is sent directly by the caller.
 */
internal class PendingEventBuffer(private val maxSize: Int = DEFAULT_MAX_SIZE) {

    data class PendingEvent(val type: EventType, val name: String?, val parameters: Map<String, Any?>?)

    enum class State { BUFFERING, OPEN, DISCARDED }

    enum class Offer {
        /** BUFFERING and queued; replayed on [open]. */
        BUFFERED,

        /** BUFFERING but at capacity; the event was NOT queued. */
        DROPPED_FULL,

        /** Buffer is open; caller sends the event now. */
        SEND_NOW,

        /** Buffer was discarded; the event is dropped. */
        DROPPED_DISABLED,
    }

    private val lock = Any()
    private var state = State.BUFFERING
    /**
     * FIFO, so replay after open follows offer order.
     */
    private val events = ArrayDeque<PendingEvent>()

    fun offer(type: EventType, name: String?, parameters: Map<String, Any?>?): Offer = synchronized(lock) {
        when (state) {
            State.OPEN -> Offer.SEND_NOW
            State.DISCARDED -> Offer.DROPPED_DISABLED
            // The size check comes before the add. With the default 100, the 101st event gets
            // DROPPED_FULL and the first 100 are kept.
            State.BUFFERING ->
                if (events.size >= maxSize) Offer.DROPPED_FULL else { events.add(PendingEvent(type, name, parameters)); Offer.BUFFERED }
        }
    }

    /** Return the buffered events for replay and transition to OPEN. */
    fun open(): List<PendingEvent> = synchronized(lock) {
        // Copy before clearing. Returning the deque itself would hand back an emptied list.
        val list = events.toList()
        events.clear()
        // Set in the same lock as the drain, so no offer can slip in between and be lost or sent
        // twice.
        state = State.OPEN
        list
    }

    /** Drop buffered events, set DISCARDED. Returns how many were dropped. */
    fun discard(): Int = synchronized(lock) {
        val n = events.size
        events.clear()
        // Allowed from any state. Calling it after open makes later offers DROPPED_DISABLED.
        state = State.DISCARDED
        n
    }

    fun pendingCount(): Int = synchronized(lock) { events.size }

    companion object {
        const val DEFAULT_MAX_SIZE = 100
    }
}
