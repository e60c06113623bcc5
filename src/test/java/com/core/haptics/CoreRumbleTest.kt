/*
 * Robolectric tests for the CoreRumble Expo module against ShadowVibrator, with a vibrator and
 * amplitude control switched on in setUp. steps reads the segments of the last VibrationEffect
 * through a private static field of the shadow, turning each into a duration and an amplitude, so
 * tests compare whole waveforms. The tests cover the start ramp, setIntensity, stop, the one-shot
 * boom, cancellation on lifecycle events, and the fallback without amplitude control.
 */
package com.core.haptics

import android.os.VibrationEffect
import android.os.VibratorManager
import android.os.vibrator.PrebakedSegment
import android.os.vibrator.StepSegment
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleDefinition
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
class CoreRumbleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
    private lateinit var rumble: ModuleDefinition

    @Before
    fun setUp() {
        vibrator.setHasVibrator(true)
        vibrator.setHasAmplitudeControl(true)
        rumble = CoreRumbleModule().apply { appContext = AppContext(app) }.definition()
    }

    /** The steps of the last vibration: (duration in ms, amplitude 1..255, or -1 for the device default). */
    private fun steps(): List<Pair<Long, Int>> =
        segments().map { (it as StepSegment).duration to if (it.amplitude < 0) -1 else (it.amplitude * 255).roundToInt() }

    private fun segments() =
        ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments").apply { isAccessible = true }.get(null) as List<*>

    @Test
    fun startRampsUpInTwentyMillisecondSteps() {
        rumble.call("start", 100.0)
        // A 100 ms ramp becomes five 20 ms steps at i/5 × 255 (0, 51, 102, 153, 204), followed by
        // a 30 000 ms hold at full strength.
        assertEquals(listOf(20L to 0, 20L to 51, 20L to 102, 20L to 153, 20L to 204, 30_000L to 255), steps())
        assertTrue(vibrator.isVibrating)

        rumble.call("stop")
        rumble.call("start", 10.0)
        // 10 ms is shorter than one 20 ms step, so there is no ramp.
        assertEquals("under one step starts at full strength", listOf(30_000L to 255), steps())
    }

    @Test
    fun setIntensityChangesTheAmplitudeAndZeroCancelsButKeepsPlaying() {
        rumble.call("setIntensity", 0.5)
        assertFalse("nothing plays before start", vibrator.isVibrating)

        rumble.call("start", 0.0)
        rumble.call("setIntensity", 0.5)
        assertEquals(listOf(30_000L to 128), steps())
        // Intensity 0 cancels the vibration but keeps the rumble started. 2.0 then plays again at
        // 255.
        rumble.call("setIntensity", 0.0)
        assertTrue(vibrator.isCancelled)
        rumble.call("setIntensity", 2.0)
        assertTrue(vibrator.isVibrating)
        assertEquals(listOf(30_000L to 255), steps())
    }

    @Test
    fun stopCancelsTheRumble() {
        rumble.call("start", 0.0)
        rumble.call("stop")
        assertTrue(vibrator.isCancelled)
        rumble.call("setIntensity", 0.7)
        // After stop, setIntensity does not restart the vibration.
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun boomMapsZeroToOneOntoOneTo255() {
        rumble.call("boom", 0.0)
        // boom plays one 40 ms step whose amplitude is 1 + intensity × 254: 0 gives 1, 0.5 gives
        // 128, and 1 gives 255.
        assertEquals(listOf(40L to 1), steps())
        rumble.call("boom", 0.5)
        assertEquals(listOf(40L to 128), steps())
        rumble.call("boom", 1.0)
        assertEquals(listOf(40L to 255), steps())
    }

    @Test
    fun theRumbleStopsWhenTheAppGoesToTheBackgroundOrIsDestroyed() {
        rumble.call("start", 0.0)
        // activityEntersBackground and destroy are the module's lifecycle hooks, and each cancels
        // a running rumble.
        rumble.activityEntersBackground()
        assertTrue(vibrator.isCancelled)

        rumble.call("start", 0.0)
        assertTrue(vibrator.isVibrating)
        rumble.destroy()
        assertTrue(vibrator.isCancelled)
    }

    @Test
    fun withoutAmplitudeControlItPlaysAtTheDefaultStrength() {
        vibrator.setHasAmplitudeControl(false)
        rumble.call("start", 100.0)
        // Without amplitude control, start and setIntensity both play one 30 000 ms step at
        // default strength.
        assertEquals(listOf(30_000L to -1), steps())
        rumble.call("setIntensity", 0.2)
        assertEquals(listOf(30_000L to -1), steps())

        rumble.call("boom", 0.3)
        // Without amplitude control, boom plays the predefined heavy click instead of a step.
        assertEquals(VibrationEffect.EFFECT_HEAVY_CLICK, (segments().single() as PrebakedSegment).effectId)
    }
}
