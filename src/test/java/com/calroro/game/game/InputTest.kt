package com.calroro.game.game

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.begin
import com.calroro.game.vm
import com.calroro.game.waitForPhase
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InputTest {
    private val sensors get() =
        ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    // The gravity sensor must be there before the app's TiltEngine looks for it.
    @get:Rule(order = 0) val gravity = object : ExternalResource() {
        override fun before() = shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
    }
    @get:Rule(order = 1) val rule = tiltRule()

    private fun gravity(y: Float, z: Float, samples: Int) = repeat(samples) {
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, y, z)).build())
    }

    private fun toSetup() {
        rule.begin { it.copy(wordsPerRound = 0) }
        rule.onNodeWithText("Quick Play").performClick()
        rule.onNodeWithText("▶ START").performScrollTo().performClick()
        // The sensors start once the round is configured.
        rule.waitUntil { rule.vm.round.state.value.currentWord.isNotEmpty() }
    }

    @Test
    fun tiltAfterCalibrationFiresOnceAPoseUntilTheNeutralReturn() {
        toSetup()
        rule.onNodeWithText("Calibrate & start").performClick()
        gravity(9.81f, 0f, 30)
        rule.onNodeWithText("Start round").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        gravity(8.5f, -4.9f, 10)
        rule.waitUntil { rule.vm.round.state.value.correct == 1 }
        gravity(8.5f, -4.9f, 10)
        gravity(9.81f, 0f, 20)
        gravity(8.5f, 4.9f, 10)
        rule.waitUntil { rule.vm.round.state.value.passed == 1 }
        assertEquals(1, rule.vm.round.state.value.correct)
    }

    @Test
    fun swipeUpIsCorrectAndDownIsPass() {
        toSetup()
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        rule.onRoot().performTouchInput { swipeUp(startY = centerY + 100f, endY = centerY - 100f) }
        rule.waitUntil { rule.vm.round.state.value.correct == 1 }
        rule.onRoot().performTouchInput { swipeDown(startY = centerY - 100f, endY = centerY + 100f) }
        rule.waitUntil { rule.vm.round.state.value.passed == 1 }
        assertEquals(1, rule.vm.round.state.value.correct)
    }
}
