package app.call2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zendavel.koimeeter.R

/**
 * Tells the system a call is on: the call notification (id 1000, the one CallingActivity removes
 * when it closes), the calling screen's flag and the audio mode with its focus.
 */
class CallNotifier private constructor(private val context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A calling screen rings. This is not CallState's flag, which a running video call holds.
     * MessageHandleReceiver does not read it: it finds a ringing calling screen as the foreground
     * CallingActivity and hands it a call that comes in (BaseCallFragment.startCall).
     */
    fun setCalling(calling: Boolean) {
        ringing = calling
    }

    /**
     * In a call the audio is in communication mode and holds the focus; [focusListener] hears
     * when another app takes it.
     */
    fun updateCallMode(inCall: Boolean, focusListener: AudioManager.OnAudioFocusChangeListener?) {
        if (inCall) {
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        } else {
            audioManager.abandonAudioFocus(focusListener)
            audioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    fun notifyCallStarted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel("koimeeter_channel_id", "koimeeter_notification_name", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(context, "koimeeter_channel_id")
            .setSmallIcon(R.drawable.ic_notification_koimeeter)
            .setContentTitle(context.getString(R.string.recents_video_call))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .build()
        notificationManager.notify(CALL_NOTIFICATION_ID, notification)
    }

    /** Ends what the call set up: the notification, the audio mode and the focus. */
    fun cancel() {
        notificationManager.cancel(CALL_NOTIFICATION_ID)
        updateCallMode(false, null)
    }

    companion object {
        private const val CALL_NOTIFICATION_ID = 1000

        @Volatile
        private var ringing = false

        fun getInstance(context: Context) = CallNotifier(context.applicationContext)
    }
}
