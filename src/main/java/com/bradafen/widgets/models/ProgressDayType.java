/*
 * StreakWidget parses stored names with valueOf, so each name must match a constant exactly, case
 * included.
 */
package com.bradafen.widgets.models;

// How one day of the week stands in the streak.
public enum ProgressDayType {
    CHECKED,
    FREEZE_OPPORTUNITY,
    RECOVER,
    FROZEN,
    EMPTY,
    TODAY
}
