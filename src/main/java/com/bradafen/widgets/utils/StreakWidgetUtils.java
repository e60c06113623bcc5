/*
 * Maps a week of DailyProgress entries and streak numbers to drawable resource ids and parsed ARGB
 * colors for a streak widget. The streak icon and label color both switch to the frozen look when
 * more than one day is FREEZE_OPPORTUNITY, since both use the shared counter. Per-day icon and
 * color group day types the same way, with TODAY depending on whether it is checked.
 * normalizeDailyProgress can run first to give seven weekday slots.
 */
package com.bradafen.widgets.utils;

import android.graphics.Color;

import com.bradafen.R;
import com.bradafen.widgets.models.DailyProgress;
import com.bradafen.widgets.models.ProgressDayType;

import java.util.ArrayList;
import java.util.List;

public final class StreakWidgetUtils {

    /**
     * Private constructor keeps the class static-only.
     */
    private StreakWidgetUtils() {}

    /**
     * The frozen state wins over the streak count; otherwise the streak must reach the goal, so
     * streak 3 with goal 3 is active but 2 is inactive.
     */
    public static int getStreakIcon(List<DailyProgress> dailyProgress, int streak, int minRetentionGoal) {
        // A single freeze-opportunity day is not enough; it takes two or more.
        if (countFreezeOpportunityDays(dailyProgress) > 1) {
            return R.drawable.streak_freeze;
        }
        return streak >= minRetentionGoal ? R.drawable.streak_active : R.drawable.streak_inactive;
    }

    public static int getProgressIcon(ProgressDayType progressDayType, boolean isTodayChecked) {
        switch (progressDayType) {
            case CHECKED:
                return R.drawable.ic_checkmark;
            case FREEZE_OPPORTUNITY:
            case RECOVER:
            case FROZEN:
                return R.drawable.ic_snowflake;
            case EMPTY:
                return R.drawable.dot_inactive;
            case TODAY:
                // An unchecked today gets a hollow circle rather than the checkmark.
                return isTodayChecked ? R.drawable.ic_checkmark : R.drawable.circle_inactive;
            default:
                return R.drawable.streak_inactive;
        }
    }

    public static int getProgressColor(ProgressDayType progressDayType, boolean isTodayChecked, boolean isDark) {
        switch (progressDayType) {
            case CHECKED:
                return getStreakActiveColor();
            case FREEZE_OPPORTUNITY:
            case RECOVER:
            case FROZEN:
                return getStreakFrozenColor();
            case TODAY:
                return isTodayChecked ? getStreakActiveColor() : getStreakInactiveColor();
            case EMPTY:
                // Empty days use a translucent tone chosen by theme instead of the shared inactive
                // gray.
                return Color.parseColor(isDark ? "#66FFFFFF" : "#663B3F44");
            default:
                return getStreakInactiveColor();
        }
    }

    /**
     * Applies the same more-than-one freeze rule as getStreakIcon so label and icon agree;
     * otherwise only the theme picks the color.
     */
    public static int getStreakLabelColor(List<DailyProgress> dailyProgress, int streak, int minRetentionGoal, boolean isDark) {
        if (countFreezeOpportunityDays(dailyProgress) > 1) {
            return Color.parseColor(isDark ? "#7EC1CE" : "#087A91");
        }
        return Color.parseColor(isDark ? "#F7C76E" : "#F79009");
    }

    public static int getStreakActiveColor() {
        return Color.parseColor("#FDB022");
    }

    public static int getStreakFrozenColor() {
        return Color.parseColor("#53B3C6");
    }

    public static int getStreakInactiveColor() {
        return Color.parseColor("#8E8E93");
    }

    // Returns one entry per weekday (0..6); weekdays without data get an EMPTY entry.
    public static List<DailyProgress> normalizeDailyProgress(List<DailyProgress> dailyProgress) {
        DailyProgress[] weekdayProgress = new DailyProgress[7];
        if (dailyProgress != null) {
            for (DailyProgress entry : dailyProgress) {
                // Entries outside 0..6 are dropped, and a later entry for the same weekday
                // overwrites an earlier one.
                int weekday = entry.getWeekday();
                if (weekday >= 0 && weekday <= 6) {
                    weekdayProgress[weekday] = entry;
                }
            }
        }

        List<DailyProgress> normalized = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            DailyProgress item = weekdayProgress[i];
            // For example, input with only weekdays 1 and 8 yields the weekday-1 entry plus six
            // EMPTY placeholders; null input yields seven placeholders.
            normalized.add(item != null ? item : new DailyProgress("", i, ProgressDayType.EMPTY));
        }
        return normalized;
    }

    private static int countFreezeOpportunityDays(List<DailyProgress> dailyProgress) {
        int count = 0;
        // The list must be non-null here, unlike in normalizeDailyProgress, because it is iterated
        // directly.
        for (DailyProgress entry : dailyProgress) {
            if (entry.getProgress() == ProgressDayType.FREEZE_OPPORTUNITY) {
                count++;
            }
        }
        return count;
    }

    /**
     * Text colors depend only on the theme flag.
     */
    public static int getTextColor(boolean isDark) {
        return Color.parseColor(isDark ? "#FFFFFF" : "#3B3F44");
    }

    public static int getTextDisabledColor(boolean isDark) {
        return Color.parseColor(isDark ? "#808E9E" : "#A7ADB4");
    }
}
