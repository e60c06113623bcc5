/*
 * Kinds of event that the host passes to the SDK's sendEvent, with an optional parameter map.
 */
package com.evdarex.attribution

/** A standard event goes out under its enum name; a CUSTOM one under the name passed with it. */
enum class EventType {
    CUSTOM,
    LOGIN,
    SIGN_UP,
    PURCHASE,
    SUBSCRIBE,
    START_TRIAL,
}
