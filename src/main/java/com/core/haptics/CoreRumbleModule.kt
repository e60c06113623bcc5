/*
 * Exposes a continuous rumble to JavaScript as an Expo module, with start, intensity changes, stop
 * and a short burst called boom. start begins a long vibration: a rising waveform when the device
 * has amplitude control, otherwise a plain one-shot. setIntensity replaces that vibration with a
 * new one-shot at the mapped amplitude, while stop and boom cancel it. The shared isPlaying and
 * amplitude fields are guarded by @Synchronized methods. setIntensity does nothing until start has
 * run, and backgrounding or destroying the module stops any rumble.
 */
package com.core.haptics

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlin.math.max
import kotlin.math.roundToInt

class CoreRumbleModule : Module() {
  private var isPlaying = false
  private var amplitude = 0

  /**
   * Resolved again on each access; with no React context it is null, which turns start,
   * setIntensity and boom into no-ops.
   */
  private val vibrator: Vibrator? get() {
    val context = appContext.reactContext ?: return null
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
      manager?.defaultVibrator
    } else {
      @Suppress("DEPRECATION")
      context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
  }

  override fun definition() = ModuleDefinition {
    Name("CoreRumble")

    Function("start") { rampMs: Double ->
      start(rampMs)
    }

    Function("setIntensity") { intensity: Double ->
      setIntensity(intensity)
    }

    Function("stop") {
      stop()
    }

    Function("boom") { strength: Double ->
      boom(strength)
    }

    OnActivityEntersBackground {
      stop()
    }

    OnDestroy {
      stop()
    }
  }

  @Synchronized
  private fun start(rampMs: Double) {
    val vibe = vibrator ?: return
    if (isPlaying || !vibe.hasVibrator()) {
      return
    }

    isPlaying = true
    if (hasAmplitudeControl(vibe)) {
      // No setIntensity value (0..255) equals the platform default amplitude, so the first one
      // always differs and is applied.
      amplitude = VibrationEffect.DEFAULT_AMPLITUDE
      vibe.vibrate(makeRamp(max(0.0, rampMs).toLong()))
    } else {
      amplitude = 0
      vibrateOneShot(vibe, VibrationEffect.DEFAULT_AMPLITUDE)
    }
  }

  private fun makeRamp(rampMs: Long): VibrationEffect {
    // For rampMs 100 this gives 5 steps of 20 ms at amplitudes 0, 51, 102, 153 and 204, then 255
    // held for DURATION_MS; under 20 ms there are no steps and only the final 255 segment.
    val rampSteps = (rampMs / RAMP_STEP_MS).toInt()

    val timings = LongArray(rampSteps + 1)
    for (i in 0 until rampSteps) {
      timings[i] = RAMP_STEP_MS
    }
    timings[rampSteps] = DURATION_MS

    val amplitudes = IntArray(rampSteps + 1)
    for (i in 0..rampSteps) {
      amplitudes[i] = if (i < rampSteps) {
        (MAX_AMPLITUDE * (i / rampSteps.toDouble())).roundToInt()
      } else {
        MAX_AMPLITUDE
      }
    }

    return VibrationEffect.createWaveform(timings, amplitudes, NO_REPEAT)
  }

  @Synchronized
  private fun setIntensity(intensity: Double) {
    val vibe = vibrator ?: return
    if (!isPlaying || !hasAmplitudeControl(vibe)) {
      return
    }

    // For intensity 0.5 this gives 127.5, which rounds to 128; an unchanged amplitude returns
    // early so the running vibration is not restarted.
    val newAmplitude = (intensity.coerceIn(0.0, 1.0) * MAX_AMPLITUDE).roundToInt()
    if (newAmplitude == amplitude) {
      return
    }

    amplitude = newAmplitude
    // Zero cancels the vibration but leaves isPlaying true, so a later non-zero intensity resumes
    // it.
    if (newAmplitude == 0) {
      vibe.cancel()
    } else {
      vibrateOneShot(vibe, newAmplitude)
    }
  }

  @Synchronized
  private fun stop() {
    if (!isPlaying) {
      return
    }

    isPlaying = false
    amplitude = 0
    vibrator?.cancel()
  }

  @Synchronized
  private fun boom(strength: Double) {
    val vibe = vibrator ?: return
    // The rumble state is cleared, so after a boom start must be called again before setIntensity
    // has any effect.
    isPlaying = false
    amplitude = 0
    vibe.cancel()

    if (!vibe.hasVibrator()) {
      return
    }

    if (hasAmplitudeControl(vibe)) {
      // Strength maps to 1..255, so 0 still vibrates at 1 and 1 gives 255; 0 is not a valid
      // one-shot amplitude.
      val boomAmplitude = ((strength.coerceIn(0.0, 1.0) * (MAX_AMPLITUDE - 1)).roundToInt() + 1)
      vibrateOneShot(vibe, boomAmplitude, BOOM_MS)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      vibe.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK))
    } else {
      vibrateOneShot(vibe, VibrationEffect.DEFAULT_AMPLITUDE, BOOM_MS)
    }
  }

  private fun hasAmplitudeControl(vibrator: Vibrator): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()

  /**
   * Below API 26 the amplitude is ignored and only the duration applies.
   */
  private fun vibrateOneShot(vibrator: Vibrator, amplitude: Int, durationMs: Long = DURATION_MS) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude))
    } else {
      @Suppress("DEPRECATION")
      vibrator.vibrate(durationMs)
    }
  }

  private companion object {
    /**
     * Each rumble segment ends on its own after this time unless a newer vibration replaces it
     * first.
     */
    const val DURATION_MS = 30_000L
    const val BOOM_MS = 40L
    const val RAMP_STEP_MS = 20L
    const val MAX_AMPLITUDE = 255
    const val NO_REPEAT = -1
  }
}
