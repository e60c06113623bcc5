/*
 * Immutable record of one day for the streak widget, holding a date text, a weekday number and its
 * progress. The constructor sets all three once, and getters expose the weekday and the progress.
 */
package com.bradafen.widgets.models;

// One day of the streak widget's week; weekday runs 0..6.
public final class DailyProgress {

    private final String date;
    private final int weekday;
    private final ProgressDayType progress;

    public DailyProgress(String date, int weekday, ProgressDayType progress) {
        this.date = date;
        this.weekday = weekday;
        this.progress = progress;
    }

    public int getWeekday() {
        return weekday;
    }

    public ProgressDayType getProgress() {
        return progress;
    }
}
