/*
 * Draws the quote widget from JSON that the app stored in shared preferences, then pushes the same
 * views to every placed instance. When the entry is absent or cannot be read, the bare layout is
 * shown.
 */
package com.bradafen.widgets.QuoteWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.bradafen.R;

import org.json.JSONException;
import org.json.JSONObject;

// Home-screen daily quote widget: draws the quote that the app stored with WidgetBridge.setSharedData.
public class QuoteWidget extends AppWidgetProvider {

    /**
     * Same file name as StreakWidget, so one preferences file holds both widgets' data under
     * different keys.
     */
    public static final String SHARED_PREFS_NAME = "group.com.bradafen";
    // JSON such as {"quote":"...","author":"..."}
    public static final String DATA_KEY = "quoteWidgetData";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quote_widget);
        // Read on every update, so newly stored data shows at the next onUpdate.
        String json = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(DATA_KEY, null);
        if (json != null) {
            try {
                JSONObject data = new JSONObject(json);
                // quote is required, and a missing one throws into the catch; author can be absent
                // without failing.
                views.setTextViewText(R.id.quote_widget_large_text, data.getString("quote"));
                views.setTextViewText(R.id.quote_widget_author_name, data.optString("author"));
            } catch (JSONException e) {
                // A fresh layout replaces views that may already hold the quote text, so a
                // half-read entry never shows.
                views = new RemoteViews(context.getPackageName(), R.layout.quote_widget);
            }
        }
        // Draws every placed instance of this provider, whatever ids the update names.
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, QuoteWidget.class))) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
