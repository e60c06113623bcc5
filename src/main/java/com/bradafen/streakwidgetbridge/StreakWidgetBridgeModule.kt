package com.bradafen.streakwidgetbridge

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Expo module exposing widget refresh, installed-widget detection and a
 * shared-data write to the Android AppWidget framework.
 *
 * Refreshing a widget sends an explicit APPWIDGET_UPDATE broadcast carrying
 * the IDs of all placed instances of that widget.
 */
class StreakWidgetBridgeModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("WidgetBridge")

        /**
         * Reload a specific widget by broadcasting a full APPWIDGET_UPDATE
         * with the explicit installed-widget-IDs list.
         */
        Function("reloadWidget") { kind: String ->
            val className = WIDGET_CLASS_BY_KIND[kind] ?: return@Function
            broadcastUpdate(className)
        }

        Function("reloadAllWidgets") {
            for (className in WIDGET_CLASS_BY_KIND.values) {
                broadcastUpdate(className)
            }
        }

        /**
         * Return the list of widget KINDS that have at least one placed
         * widget on the home screen.
         */
        Function("getInstalledWidgetKinds") {
            // Without a React context, no kinds are reported.
            val context = appContext.reactContext ?: return@Function emptyList<String>()
            val manager = AppWidgetManager.getInstance(context)
            WIDGET_CLASS_BY_KIND.filterValues { className ->
                try {
                    // The class is looked up by name; if it can't be loaded, that kind counts as
                    // not installed.
                    val cls = Class.forName(className)
                    val component = ComponentName(context, cls)
                    manager.getAppWidgetIds(component).isNotEmpty()
                } catch (_: Exception) {
                    false
                }
            }.keys.toList()
        }

        /**
         * Write a string value under the given key into the SharedPreferences
         * file named by appGroup.
         */
        Function("setSharedData") { key: String, value: String, appGroup: String ->
            try {
                // commit() writes synchronously before returning. With no React context nothing is
                // written, and no error reaches the caller.
                appContext.reactContext
                    ?.getSharedPreferences(appGroup, Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putString(key, value)
                    ?.commit()
            } catch (_: Exception) {
                // Best-effort.
            }
        }
    }

    private fun broadcastUpdate(widgetClassName: String) {
        try {
            val context = appContext.reactContext ?: return
            val manager = AppWidgetManager.getInstance(context)
            val cls = Class.forName(widgetClassName)
            val component = ComponentName(context, cls)
            val ids = manager.getAppWidgetIds(component)
            // With no placed instances nothing is sent, so the provider is not woken with an empty
            // ID list.
            if (ids.isEmpty()) return

            // Explicit-broadcast full update for every placed instance.
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                // Setting the component makes the broadcast explicit, so only this provider
                // receives it. Manifest receivers don't get implicit broadcasts on newer Android.
                this.component = component
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }
            context.sendBroadcast(intent)
        } catch (_: Exception) {
            // Never crash the caller on bridge errors.
        }
    }
}
