/*
 * Turns gravity readings into CORRECT and PASS tilt gestures. start registers for sensor updates
 * and picks a preset, then beginCollectingCalibration or skipCalibration must set the baseline
 * before anything fires. Each sample is smoothed, rotated into a screen frame and compared with
 * the baseline as a signed angle. That angle drives the preview level and a confirm-then-latch
 * state machine that emits on events, while uiState reports calibration progress.
 */
package com.calroro.game.game

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.sqrt

class TiltEngine(context: Context) : SensorEventListener {

    enum class Gesture { CORRECT, PASS }

    /**
     * scale multiplies the measured angle before it is compared with deadZoneDeg, while
     * neutralReturnDeg is compared with the unscaled angle when re-arming.
     */
    data class Preset(val name: String, val scale: Float, val deadZoneDeg: Float, val neutralReturnDeg: Float)

    sealed interface UiState {
        data object Idle : UiState
        data class Calibrating(val progress: Int) : UiState
        data object Ready : UiState
    }

    private val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    // Prefer the gravity sensor (TYPE_GRAVITY); fall back to accelerometer.
    private var gravitySensor: Sensor? =
        sm.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * tryEmit never suspends, so up to 16 gestures can wait for a slow collector before further
     * ones are dropped.
     */
    private val _events = MutableSharedFlow<Gesture>(extraBufferCapacity = 16)
    val events: SharedFlow<Gesture> = _events

    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState

    // -1..1 level for the preview bar: 0 = neutral, +1 toward CORRECT, -1 toward PASS.
    private val _level = MutableStateFlow(0f)
    val level: StateFlow<Float> = _level

    private var preset: Preset = PRESETS[1]
    private var presetIndex = 1

    /**
     * Smoothed raw-frame gravity; while hasSample is false the next reading seeds it directly
     * instead of being averaged in.
     */
    private var smoothedG = FloatArray(3)
    private var hasSample = false

    // Calibration
    private var collecting = false
    private var calibrationBuffer: MutableList<FloatArray> = mutableListOf()
    private var baselineG: FloatArray? = null   // screen-frame baseline; null until calibrated

    // Edge-detection / debounce state machine
    private var armed = true                    // ready to fire a new gesture
    private var pendingGesture: Gesture? = null
    private var pendingCount = 0
    private var neutralDwell = 0

    /**
     * Out-of-range indices are clamped, so start(5) uses Firm and start(-1) uses Gentle. If the
     * device has neither sensor, nothing is registered and no sample ever arrives.
     */
    fun start(presetIdx: Int) {
        presetIndex = presetIdx.coerceIn(PRESETS.indices)
        preset = PRESETS[presetIndex]
        gravitySensor?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        resetCalibration()
    }

    /**
     * Leaves baselineG and the smoothed vector alone; clearing hasSample makes the first sample
     * after a restart replace the stale average.
     */
    fun stop() {
        sm.unregisterListener(this)
        _uiState.value = UiState.Idle
        _level.value = 0f
        hasSample = false
        armed = true
        pendingGesture = null
        pendingCount = 0
        neutralDwell = 0
    }

    fun resetCalibration() {
        baselineG = null
        calibrationBuffer.clear()
        collecting = false
        armed = true
        pendingGesture = null
        pendingCount = 0
        neutralDwell = 0
        _uiState.value = UiState.Idle
    }

    fun beginCollectingCalibration() {
        calibrationBuffer.clear()
        collecting = true
        _uiState.value = UiState.Calibrating(0)
    }

    /** Fallback: assume the phone is held upright in portrait. */
    fun skipCalibration() {
        // Screen-frame gravity along -Y, which is what remapToScreenFrame produces for a phone
        // held upright.
        baselineG = floatArrayOf(0f, -9.81f, 0f)
        _uiState.value = UiState.Ready
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_GRAVITY &&
            event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        val g = event.values

        // Exponential moving average of the gravity vector.
        if (!hasSample) {
            smoothedG[0] = g[0]; smoothedG[1] = g[1]; smoothedG[2] = g[2]
            hasSample = true
        } else {
            // Each sample moves the average 15% of the way toward the reading, so smoothed 0 with
            // reading 10 becomes 1.5.
            for (i in 0..2) smoothedG[i] += SMOOTHING * (g[i] - smoothedG[i])
        }

        // ── Calibration collection ──
        if (collecting) {
            // Average the SCREEN-frame vector so the baseline is orientation-correct.
            val sf = remapToScreenFrame(smoothedG)
            calibrationBuffer.add(floatArrayOf(sf[0], sf[1], sf[2]))
            // Progress is size*3/30 in integer math, so it reads 0 for the first 9 samples, 1 from
            // 10 and 2 from 20, and Ready replaces it on sample 30.
            _uiState.value =
                UiState.Calibrating(calibrationBuffer.size * 3 / REQUIRED_SAMPLES)
            if (calibrationBuffer.size >= REQUIRED_SAMPLES) {
                val avg = FloatArray(3)
                for (s in calibrationBuffer) for (i in 0..2) avg[i] += s[i]
                for (i in 0..2) avg[i] /= calibrationBuffer.size
                baselineG = avg
                collecting = false
                _uiState.value = UiState.Ready
            }
            return
        }

        val base = baselineG ?: return        // not calibrated yet → ignore gestures

        // Signed tilt between the baseline and the current screen-frame gravity.
        val sg = remapToScreenFrame(smoothedG)
        val delta = pitchDelta(base, sg)

        // Preview bar: scaled angle → -1..1 with the dead-zone as the rail.
        val s = preset.scale * delta
        // The level reaches ±1 exactly at the firing threshold: with Normal a 4° tilt gives 4/8 =
        // 0.5, and with Gentle 10° gives 5.5/6 ≈ 0.92.
        _level.value = (s / preset.deadZoneDeg).coerceIn(-1f, 1f)

        // ── Edge detection + debounce + confirmation ──
        // After a gesture fires, stay disarmed until the tilt has returned
        // inside neutralReturnDeg for REARM_SAMPLES consecutive samples.
        if (!armed) {
            // Re-arming uses the unscaled angle. Firm fires beyond 12/1.6 = 7.5° but re-arms below
            // 6°, while Gentle fires beyond about 10.9° and re-arms below 10°.
            if (abs(delta) < preset.neutralReturnDeg) {
                neutralDwell++
                if (neutralDwell >= REARM_SAMPLES) {
                    armed = true
                    neutralDwell = 0
                }
            } else {
                // Any sample outside the neutral band restarts the count, so the neutral samples
                // must be consecutive.
                neutralDwell = 0
            }
            // A tilt held while disarmed cannot carry over toward confirmation once re-armed.
            pendingGesture = null
            pendingCount = 0
            return
        }

        val instant = when {
            s > preset.deadZoneDeg -> Gesture.CORRECT
            s < -preset.deadZoneDeg -> Gesture.PASS
            else -> null
        }

        // A change of direction or a return to neutral restarts the run at 1; the count only
        // climbs for a repeated non-null gesture.
        if (instant != pendingGesture) {
            pendingGesture = instant
            pendingCount = 1
        } else if (instant != null) {
            pendingCount++
        }

        // With CONFIRM_SAMPLES at 2, a gesture fires on the second consecutive sample beyond the
        // dead zone in the same direction.
        if (instant != null && pendingCount >= CONFIRM_SAMPLES) {
            armed = false                      // latch until neutral return
            neutralDwell = 0
            pendingGesture = null
            pendingCount = 0
            _events.tryEmit(instant)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        // (name, scale, deadZone°, neutralReturn°)
        val PRESETS = listOf(
            Preset("Gentle", 0.55f, 6f, 10f),
            Preset("Normal", 1.0f, 8f, 8f),
            Preset("Firm", 1.6f, 12f, 6f)
        )

        private const val SMOOTHING = 0.15f
        // Samples averaged into the calibration baseline.
        private const val REQUIRED_SAMPLES = 30
        // Consecutive samples past the dead-zone needed to fire a gesture.
        private const val CONFIRM_SAMPLES = 2
        private const val REARM_SAMPLES = 4

        /**
         * Converts raw sensor-frame gravity into the screen frame used by the
         * gesture math: the vector is rotated in the screen plane so that its
         * dominant in-plane component lies along -Y, whether the phone is held
         * in portrait or landscape. Z is passed through unchanged.
         */
        internal fun remapToScreenFrame(g: FloatArray): FloatArray =
            if (abs(g[1]) >= abs(g[0])) {
                // In-screen component on the long (Y) edge → upright / upside-down portrait.
                val s = if (g[1] < 0f) 1f else -1f
                // s is -1 when upside down, turning (0, 9.8, 0) into (0, -9.8, 0). Flipping X as
                // well keeps this a rotation. The landscape branch rotates by 90° either way, so
                // (-9.8, 0, 0) and (9.8, 0, 0) both become (0, -9.8, 0).
                floatArrayOf(s * g[0], s * g[1], g[2])
            } else {
                // In-screen component on the short (X) edge → landscape.
                if (g[0] < 0f) floatArrayOf(-g[1], g[0], g[2])
                else floatArrayOf(g[1], -g[0], g[2])
            }

        private fun magnitude(v: FloatArray) = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2])

        /**
         * Signed angle in degrees between the baseline and current screen-frame
         * gravity, computed as atan2 of the cross product's X component and the
         * dot product of the normalised vectors. Returns 0 when either vector is
         * (near) zero.
         */
        internal fun pitchDelta(base: FloatArray, now: FloatArray): Float {
            val bm = magnitude(base)
            val nm = magnitude(now)
            // A near-zero vector has no usable direction, and this check also guards the divisions
            // below.
            if (bm < 1e-3f || nm < 1e-3f) return 0f
            val bx = base[0] / bm; val by = base[1] / bm; val bz = base[2] / bm
            val nx = now[0] / nm; val ny = now[1] / nm; val nz = now[2] / nm
            // X component of base × now, so only rotation about the screen X axis contributes.
            // Spinning the phone within the screen plane gives cx 0 and therefore an angle of 0
            // while under 90°.
            val cx = by * nz - bz * ny
            val dot = (bx * nx + by * ny + bz * nz).coerceIn(-1f, 1f)
            // atan2 yields -180..180°. For base (0,-1,0) and now (0,0,-1), cx is 1 and dot is 0,
            // giving +90°; now (0,0,1) gives -90°.
            return Math.toDegrees(Math.atan2(cx.toDouble(), dot.toDouble())).toFloat()
        }
    }
}
