/*
 * Plays short audio and vibration cues, plus an optional looping background track, for a game
 * round. The two ToneGenerators and the MediaPlayer are built lazily on first use, so creating the
 * class does no audio work, and a music track that cannot load simply becomes a null player. Every
 * tone and music call is wrapped in runCatching, so playback errors are swallowed instead of
 * reaching the caller. The pause, stop and release paths check isInitialized first, so they never
 * create the music player themselves.
 */
package com.calroro.game.game

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.calroro.game.R

class FeedbackPlayer(private val context: Context) {
    private val toneCorrect = lazy { buildTone() }
    private val toneWrong = lazy { buildTone() }
    // Música lazy y opcional: si falta el asset o falla el decoder, MediaPlayer
    // lanza al prepare/init. Envolvemos todo en runCatching y dejamos null en ese
    // caso, y el resto de la app sigue funcionando (tonos + vibración, que usan la
    // API de sistema, no raw/).
    private val music: Lazy<MediaPlayer?> = lazy {
        // Any exception from setting the source or preparing ends in getOrNull, so the lazy stores
        // null for good and loading is never retried.
        runCatching {
            MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build(),
                )
                setDataSource(context, Uri.parse("android.resource://${context.packageName}/${R.raw.bgm_loop}"))
                prepare()
                isLooping = true
                setVolume(0.4f, 0.4f)
            }
        }.getOrNull()
    }

    // Si el stream preferido no se puede abrir, se recurre a STREAM_MUSIC.
    private fun buildTone(): ToneGenerator = try {
        // The second argument is the volume on ToneGenerator's 0–100 scale, and the fallback keeps
        // the same level.
        ToneGenerator(14, 80)
    } catch (e: Exception) {
        ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    }

    fun correct() { runCatching { toneCorrect.value.startTone(ToneGenerator.TONE_PROP_ACK, 120) } }
    fun pass() { runCatching { toneWrong.value.startTone(ToneGenerator.TONE_PROP_NACK, 150) } }
    fun tick() { runCatching { toneCorrect.value.startTone(ToneGenerator.TONE_PROP_BEEP, 60) } }
    fun countdownTick() { runCatching { toneCorrect.value.startTone(ToneGenerator.TONE_PROP_BEEP, 90) } }
    fun goBeep() { runCatching { toneCorrect.value.startTone(ToneGenerator.TONE_PROP_BEEP2, 250) } }
    fun finish() { runCatching { toneWrong.value.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 400) } }

    /**
     * Waveform timings are in milliseconds and alternate off and on, starting with an off time of
     * 0, and a repeat of -1 plays the pattern once.
     */
    fun vibrateCorrect() { vibrate(longArrayOf(0, 45), -1) }
    fun vibratePass() { vibrate(longArrayOf(0, 30, 60, 30), -1) }
    fun vibrateFinish() { vibrate(longArrayOf(0, 80, 70, 80, 70, 160), -1) }

    fun startMusic() {
        val mp = music.value ?: return
        runCatching { if (!mp.isPlaying) mp.start() }
    }
    fun pauseMusic() {
        // Sólo pausa si ya existe; no instancia el player (evita reventar si falta el asset).
        if (!music.isInitialized()) return
        runCatching { music.value?.let { if (it.isPlaying) it.pause() } }
    }
    fun stopMusic() {
        if (!music.isInitialized()) return
        runCatching {
            music.value?.let {
                if (it.isPlaying) it.pause()
                // Rewinding after the pause makes the next startMusic begin the loop from the
                // start instead of mid-track.
                it.seekTo(0)
            }
        }
    }
    fun release() {
        if (toneCorrect.isInitialized()) runCatching { toneCorrect.value.release() }
        if (toneWrong.isInitialized()) runCatching { toneWrong.value.release() }
        if (!music.isInitialized()) return
        runCatching { music.value?.release() }
    }

    private fun vibrate(pattern: LongArray, repeat: Int) {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                .defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // On devices without a vibrator the vibrate methods do nothing.
        if (!vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
    }
}
