/*
 * Plays a looping ring tone for a call and follows the device ringer mode while it rings. start
 * picks the tone and registers a receiver for ringer-mode changes. Because that broadcast is
 * sticky, registering delivers the current mode at once, and the receiver then plays the tone,
 * vibrates or stays quiet. stop undoes everything start set up, so it must follow start exactly
 * once.
 */
package app.call2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import com.zendavel.koimeeter.R
import logging.Logger

/**
 * A music player that plays ring tones when the call is ringing.
 */
class CallRingtone(private val activity: Activity) {

  private val audioManager: AudioManager =
      activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private val vibrator =
      activity.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
  private val handler = Handler()

  private var ringerMode = AudioManager.RINGER_MODE_NORMAL
  private var notifySound: MediaPlayer? = null
  private var isIncomingCall = false

  private var savedVolumeStream = 0

  /**
   * The pattern 0, 1000, 2000 with repeat index 0 means no delay, then 1 s on and 2 s off, looping
   * until vibrator.cancel is called.
   */
  private fun vibrate() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(
          VibrationEffect.createWaveform(longArrayOf(0, 1000, 2000), 0),
          AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .build()
      )
    } else {
      @Suppress("DEPRECATION")
      vibrator.vibrate(
          longArrayOf(0, 1000, 2000),
          0,
          AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .build()
      )
    }
  }

  private val ringerModeReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      intent ?: run {
        Logger.error("Intent is invalid.")
        return
      }

      val action = intent.action ?: run {
        Logger.error("Action is invalid")
        return
      }
      Logger.debug("onReceive $action")
      if (action == AudioManager.RINGER_MODE_CHANGED_ACTION) {
        // A missing extra gives -1, which matches no branch, so nothing changes.
        val ringer = intent.getIntExtra(
            AudioManager.EXTRA_RINGER_MODE,
            -1
        )
        Logger.debug("ringer mode $ringer")
        when (ringer) {
        // When ringer mode changes to silent, stop alerting.
          AudioManager.RINGER_MODE_SILENT -> {
            vibrator.cancel()

            // With no player yet this returns from onReceive, after vibration has already been
            // cancelled.
            val sound = notifySound ?: return
            if (sound.isPlaying) {
              sound.pause()
              // Rewinding after the pause makes a later switch back to normal mode restart the
              // tone from its beginning.
              sound.seekTo(0)
            }
          }
        // When ringer mode changes to normal, stop vibrating and play the
        // ring tone.
          AudioManager.RINGER_MODE_NORMAL -> {
            vibrator.cancel()

            val sound = notifySound ?: return
            if (!sound.isPlaying) {
              sound.start()
            }
          }
        // When ringer mode changes to vibrate, vibrate and pause the ring
        // tone.
          AudioManager.RINGER_MODE_VIBRATE -> {
            vibrate()

            val sound = notifySound ?: return
            if (sound.isPlaying) {
              sound.pause()
              sound.seekTo(0)
            }
          }
        }
      }
    }
  }

  fun start(isIncomingCall: Boolean) {
    this.isIncomingCall = isIncomingCall
    ringerMode = audioManager.ringerMode
    Logger.debug("start, isIncomingCall: $isIncomingCall, ringerMode: $ringerMode")

    // Defines the volume stream type for the application.
    savedVolumeStream = activity.volumeControlStream
    // The previous stream was saved just above so stop can restore it; until then the hardware
    // volume keys adjust the music stream.
    activity.volumeControlStream = AudioManager.STREAM_MUSIC

    // Creates a new MediaPlayer that plays sound the audio data of a given ring resource ID.
    val player = if (isIncomingCall) {
      MediaPlayer.create(activity, R.raw.incoming_ring)
    } else {
      MediaPlayer.create(activity, R.raw.outgoing_ring)
    }
    notifySound = player
    // Looping keeps the tone repeating until a ringer-mode change pauses it or stop ends it;
    // playback itself begins from the receiver, not here.
    player.isLooping = true

    // Subscribes to ringer-mode-changed events.
    activity.registerReceiver(
        ringerModeReceiver,
        IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION)
    )
  }

  fun stop() {
    val sound = notifySound
    if (sound != null) {
      if (sound.isPlaying) {
        sound.stop()
      }
      sound.release()
    }
    vibrator.cancel()
    // unregisterReceiver throws if the receiver is not registered, so this needs a prior start and
    // no earlier stop.
    activity.unregisterReceiver(ringerModeReceiver)
    activity.volumeControlStream = savedVolumeStream
    // Passing null removes every pending callback and message on this handler.
    handler.removeCallbacksAndMessages(null)
  }
}
