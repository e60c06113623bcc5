/*
 * Renders the streak widget from JSON stored in shared preferences. buildViews parses the streak
 * count, the goal, today's flag and the list of days, then asks StreakWidgetUtils for icons and
 * colours, passing whether the system is in night mode. onUpdate builds one RemoteViews and sends
 * it to every placed instance. Any parse error leaves the bare layout.
 */
package com.bradafen.widgets.StreakWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.RemoteViews;

import com.bradafen.R;
import com.bradafen.widgets.models.DailyProgress;
import com.bradafen.widgets.models.ProgressDayType;
import com.bradafen.widgets.utils.StreakWidgetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Home-screen streak widget: draws the streak data that the app stored with WidgetBridge.setSharedData.
public class StreakWidget extends AppWidgetProvider {

    /**
     * Same file name as QuoteWidget, so both widgets' data lives in one preferences file under
     * separate keys.
     */
    public static final String SHARED_PREFS_NAME = "group.com.bradafen";
    // JSON such as {"streak":4,"minRetentionGoal":3,"isTodayChecked":true,
    // "dailyProgress":[{"date":"2026-12-14","weekday":0,"progress":"CHECKED"}]}
    public static final String DATA_KEY = "streakWidgetData";

    /**
     * Seven icon views, one per slot of the normalized week; slot i shows entry i.
     */
    private static final int[] DAY_ICON_IDS = {
        R.id.day_0_icon, R.id.day_1_icon, R.id.day_2_icon, R.id.day_3_icon,
        R.id.day_4_icon, R.id.day_5_icon, R.id.day_6_icon
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Built once and reused for every instance, so all instances show the same state.
        RemoteViews views = buildViews(context);
        // Draws every placed instance of this provider, whatever ids the update names.
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, StreakWidget.class))) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    // With nothing stored, or data it can't read, the layout is shown without data.
    private static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.streak_widget);
        String json = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(DATA_KEY, null);
        if (json == null) {
            return views;
        }
        try {
            JSONObject data = new JSONObject(json);
            // streak and minRetentionGoal are required ints, and a missing one throws
            // JSONException into the catch; isTodayChecked is false when absent.
            int streak = data.getInt("streak");
            int minRetentionGoal = data.getInt("minRetentionGoal");
            boolean isTodayChecked = data.optBoolean("isTodayChecked");
            // Night mode is read from the current configuration, so a theme switch shows only at
            // the next update.
            boolean isDark = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;

            List<DailyProgress> dailyProgress = new ArrayList<>();
            JSONArray days = data.optJSONArray("dailyProgress");
            // A missing dailyProgress array gives an empty list. Each entry needs a weekday and a
            // progress name that exactly matches a constant, such as "CHECKED", or the whole view
            // falls back.
            for (int i = 0; days != null && i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                dailyProgress.add(new DailyProgress(day.optString("date"), day.getInt("weekday"),
                    ProgressDayType.valueOf(day.getString("progress"))));
            }

            // The streak icon and the label colour are worked out from the raw day list, not the
            // normalized week.
            views.setImageViewResource(R.id.medium_streak_icon,
                StreakWidgetUtils.getStreakIcon(dailyProgress, streak, minRetentionGoal));
            // The count is shown as plain digits: 4 gives "4".
            views.setTextViewText(R.id.medium_streak_count, String.valueOf(streak));
            views.setTextColor(R.id.medium_streak_count,
                StreakWidgetUtils.getStreakLabelColor(dailyProgress, streak, minRetentionGoal, isDark));

            // The loop takes the first seven entries of the normalized list, one per icon slot, so
            // normalizeDailyProgress must return at least seven.
            List<DailyProgress> week = StreakWidgetUtils.normalizeDailyProgress(dailyProgress);
            for (int i = 0; i < DAY_ICON_IDS.length; i++) {
                ProgressDayType progress = week.get(i).getProgress();
                views.setImageViewResource(DAY_ICON_IDS[i], StreakWidgetUtils.getProgressIcon(progress, isTodayChecked));
                // setInt with "setColorFilter" calls setColorFilter(int) on the remote ImageView,
                // tinting the icon.
                views.setInt(DAY_ICON_IDS[i], "setColorFilter",
                    StreakWidgetUtils.getProgressColor(progress, isTodayChecked, isDark));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A new layout is returned, because views may already hold part of the data.
            return new RemoteViews(context.getPackageName(), R.layout.streak_widget);
        }
        return views;
    }
}
