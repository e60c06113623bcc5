/*
 * Defines exactly two trigger kinds as enum constants, MANUAL and AUTOMATIC.
 */
package com.evdarex.attribution.internal.model

internal enum class TriggerType {
    MANUAL,
    AUTOMATIC,
}
