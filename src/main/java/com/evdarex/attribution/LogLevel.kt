/*
 * Logging levels; reordering the constants changes which messages pass a threshold.
 */
package com.evdarex.attribution

/** Logger verbosity, declared from most to least verbose: Logger compares ordinals. */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
