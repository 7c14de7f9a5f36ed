/*
 * Keeps the music in a started service: the first start command creates a looping player for
 * R.raw.music, and onDestroy releases it.
 */
package com.meldera.quiz.other

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.pics.quiz.R

/**
 * Plays the game's music in a loop from start until stopped.
 */
class SoundService : Service() {

    private var mediaPlayer: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated startService calls land here again, and the null check keeps them to one
        // player; if create returns null, the field stays null and the next start tries again.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.music)?.apply {
                isLooping = true
                start()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }
}
