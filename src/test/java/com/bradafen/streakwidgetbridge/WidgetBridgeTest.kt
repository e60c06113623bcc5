/*
 * Robolectric tests for the StreakWidgetBridge Expo module, which call its definition by function
 * name and read the views that ShadowAppWidgetManager keeps for each placed widget. call runs a
 * module function and then idles the main looper, so work posted by a reload reaches the widgets
 * before the assertions run. The tests store JSON under each widget's data key and preferences
 * name, then reload one kind or all widgets. They check texts, text colours, drawable resource ids
 * and colour filters. The last test calls StreakWidgetUtils directly.
 */
package com.bradafen.streakwidgetbridge

import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.bradafen.R
import com.bradafen.widgets.QuoteWidget.QuoteWidget
import com.bradafen.widgets.StreakWidget.StreakWidget
import com.bradafen.widgets.models.DailyProgress
import com.bradafen.widgets.models.ProgressDayType
import com.bradafen.widgets.utils.StreakWidgetUtils
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleDefinition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager

@RunWith(RobolectricTestRunner::class)
class WidgetBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var bridge: ModuleDefinition
    private lateinit var widgets: ShadowAppWidgetManager

    /**
     * streak equals minRetentionGoal, both 3. Only weekdays 0 (CHECKED) and 2 (TODAY) are given,
     * so weekday 1 has no entry.
     */
    private val streakJson = """{"streak":3,"minRetentionGoal":3,"isTodayChecked":false,"dailyProgress":[
        {"date":"2026-12-14","weekday":0,"progress":"CHECKED"},{"date":"2026-12-16","weekday":2,"progress":"TODAY"}]}"""

    @Before
    fun setUp() {
        // appContext must be assigned before definition() is taken, because the module's functions
        // reach the application through it.
        bridge = StreakWidgetBridgeModule().apply { appContext = AppContext(app) }.definition()
        widgets = shadowOf(AppWidgetManager.getInstance(app))
    }

    private fun call(name: String, vararg args: Any?): Any? = bridge.call(name, *args).also {
        // Without idling, work posted to the main thread by a reload would still be pending when
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * getViewFor gives the widget's current view tree; `!!` fails the test if the layout lacks
     * that view.
     */
    private fun text(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!

    private fun image(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<ImageView>(viewId)!!

    /**
     * createdFromResId yields the drawable's resource id, so icons can be compared with R.drawable
     * values.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun setSharedDataThenReloadWidgetRedrawsThatWidget() {
        val streakId = widgets.createWidget(StreakWidget::class.java, R.layout.streak_widget)
        // Before setSharedData has stored anything, the streak count is the layout's empty text.
        assertEquals("nothing stored yet: the bare layout", "", text(streakId, R.id.medium_streak_count).text.toString())

        call("setSharedData", StreakWidget.DATA_KEY, streakJson, StreakWidget.SHARED_PREFS_NAME)
        // "BradafenStreakWidget" is the kind string that reaches StreakWidget; an unknown kind is
        // tested below.
        call("reloadWidget", "BradafenStreakWidget")

        assertEquals("3", text(streakId, R.id.medium_streak_count).text.toString())
        assertEquals(Color.parseColor("#F79009"), text(streakId, R.id.medium_streak_count).currentTextColor)
        assertEquals(R.drawable.streak_active, iconOf(image(streakId, R.id.medium_streak_icon)))
        assertEquals(R.drawable.ic_checkmark, iconOf(image(streakId, R.id.day_0_icon)))
        // Weekday 1, absent from the JSON, is drawn as dot_inactive.
        assertEquals(R.drawable.dot_inactive, iconOf(image(streakId, R.id.day_1_icon)))
        val today = image(streakId, R.id.day_2_icon)
        // Weekday 2 is TODAY while isTodayChecked is false, so it shows circle_inactive tinted
        // with the streak inactive colour.
        assertEquals(R.drawable.circle_inactive, iconOf(today))
        assertEquals(StreakWidgetUtils.getStreakInactiveColor(), (today.colorFilter as PorterDuffColorFilter).color)
    }

    @Test
    fun reloadAllWidgetsRedrawsBothInTheCurrentNightMode() {
        val streakId = widgets.createWidget(StreakWidget::class.java, R.layout.streak_widget)
        val quoteId = widgets.createWidget(QuoteWidget::class.java, R.layout.quote_widget)
        call("setSharedData", StreakWidget.DATA_KEY, streakJson, StreakWidget.SHARED_PREFS_NAME)
        call("setSharedData", QuoteWidget.DATA_KEY, """{"quote":"Less, but better.","author":"D. Rams"}""", QuoteWidget.SHARED_PREFS_NAME)
        // The night qualifier is switched on before the reload, so the same streak data is drawn
        // with a different count colour from the first test.
        RuntimeEnvironment.setQualifiers("+night")
        call("reloadAllWidgets")

        assertEquals(Color.parseColor("#F7C76E"), text(streakId, R.id.medium_streak_count).currentTextColor)
        assertEquals("Less, but better.", text(quoteId, R.id.quote_widget_large_text).text.toString())
        assertEquals("D. Rams", text(quoteId, R.id.quote_widget_author_name).text.toString())
    }

    @Test
    fun getInstalledWidgetKindsListsOnlyPlacedKinds() {
        // With nothing placed the list is empty; placing one quote widget adds only its kind.
        assertEquals(emptyList<String>(), call("getInstalledWidgetKinds"))
        widgets.createWidget(QuoteWidget::class.java, R.layout.quote_widget)
        assertEquals(listOf("BradafenDailyQuoteWidget"), call("getInstalledWidgetKinds"))
    }

    @Test
    fun anUnknownKindDoesNothing() {
        widgets.createWidget(StreakWidget::class.java, R.layout.streak_widget)
        call("reloadWidget", "NoSuchWidget")
        // An unknown kind sends no broadcast, while a known kind sends exactly one.
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        call("reloadWidget", "BradafenStreakWidget")
        assertEquals(1, shadowOf(app).broadcastIntents.size)
    }

    @Test
    fun streakWidgetUtilsRules() {
        fun day(weekday: Int, type: ProgressDayType) = DailyProgress("", weekday, type)
        val oneFreeze = listOf(day(0, ProgressDayType.FREEZE_OPPORTUNITY))
        val twoFreezes = oneFreeze + day(1, ProgressDayType.FREEZE_OPPORTUNITY)
        // With one freeze opportunity, the icon is active when streak 3 reaches goal 3 and
        // inactive at streak 2. With two freezes, the freeze icon and its label colour win even
        // though streak 9 is above the goal.
        assertEquals(R.drawable.streak_active, StreakWidgetUtils.getStreakIcon(oneFreeze, 3, 3))
        assertEquals(R.drawable.streak_inactive, StreakWidgetUtils.getStreakIcon(oneFreeze, 2, 3))
        assertEquals(R.drawable.streak_freeze, StreakWidgetUtils.getStreakIcon(twoFreezes, 9, 3))
        assertEquals(Color.parseColor("#087A91"), StreakWidgetUtils.getStreakLabelColor(twoFreezes, 9, 3, false))

        // The result has seven days, weekdays 0 to 6. The weekday 5 entry keeps FROZEN, and the
        // weekday 9 entry does not appear, which leaves six EMPTY days.
        val week = StreakWidgetUtils.normalizeDailyProgress(listOf(day(5, ProgressDayType.FROZEN), day(9, ProgressDayType.CHECKED)))
        assertEquals((0..6).toList(), week.map { it.weekday })
        assertEquals(ProgressDayType.FROZEN, week[5].progress)
        assertEquals(6, week.count { it.progress == ProgressDayType.EMPTY })
    }
}
