/*
 * Keeps at most one MediaPlayer alive at a time. playSound releases any current player before
 * creating, looping and starting a new one, and the player's listeners or stopSound release it and
 * clear both shared fields. isPlaying reports the flag these paths maintain, not the player's own
 * state.
 */
package com.velvoria.decalle.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log

object AudioPlayer {
    private var isAudioPlaying = false
    private var mediaPlayer: MediaPlayer? = null

    fun playSound(context: Context, soundResId: Int) {
        try {
            // Releasing the previous player first keeps two sounds from overlapping and frees its
            // native resources before a new one is created.
            stopSound()
            val player = MediaPlayer.create(context, soundResId)
            player.isLooping = true
            player.setOnCompletionListener {
                Log.d("AudioPlayer", "▶️ Reproducción completada")
                it.release()
                mediaPlayer = null
                isAudioPlaying = false
            }
            player.setOnErrorListener { mp, what, extra ->
                Log.e("AudioPlayer", "Error: $what, $extra")
                mp.release()
                mediaPlayer = null
                isAudioPlaying = false
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with a completion callback.
                true
            }
            // The fields are set only after start succeeds, so a failure anywhere above leaves
            // them cleared by the earlier stopSound.
            player.start()
            isAudioPlaying = true
            mediaPlayer = player
            Log.d("AudioPlayer", "▶️ Audio iniciado")
        } catch (e: Exception) {
            Log.e("AudioPlayer", "Error playSound: ${e.message}")
        }
    }

    fun stopSound() {
        try {
            mediaPlayer?.let {
                if (it.isPlaying) it.stop()
                it.release()
                mediaPlayer = null
                isAudioPlaying = false
                Log.d("AudioPlayer", "⏹️ Audio detenido")
            }
        } catch (e: Exception) {
            Log.e("AudioPlayer", "Error stopSound: ${e.message}")
        }
    }

    fun isPlaying(): Boolean = isAudioPlaying
}
