/*
 * Maps widget kind names to widget class names, which the bridge module loads by reflection.
 */
@file:JvmName("StreakWidgetBridgeModuleKt")

package com.bradafen.streakwidgetbridge

private const val QUOTE_WIDGET_CLASS = "com.bradafen.widgets.QuoteWidget.QuoteWidget"
private const val STREAK_WIDGET_CLASS = "com.bradafen.widgets.StreakWidget.StreakWidget"

/**
 * Kinds missing from this map make reloadWidget return without broadcasting.
 */
internal val WIDGET_CLASS_BY_KIND = mapOf(
    "BradafenStreakWidget" to STREAK_WIDGET_CLASS,
    "BradafenDailyQuoteWidget" to QUOTE_WIDGET_CLASS,
)
