/*
 * Runs screen sharing as a bound service, with the shared state being the permission-result extras
 * held in projectionData. Binding copies those extras and promotes the service to the foreground
 * before the binder is returned. The binder's callback runs startCast, which builds a capturer
 * from the saved extras and passes a new screen track to the listener. Unbinding clears the
 * extras. For this reason, a track can be made only between onBind and onUnbind.
 */
package com.zendavel.koimeeter.videocall.sfu.screencast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.rtc.session.LocalVideoTrack2
import app.rtc.session.VideoResolution
import logging.Logger
import org.webrtc.ScreenCapturerAndroid
import rtc.VideoCaptureOptions
import screencast.ScreenCastBinder
import screencast.ScreenCastListener

/**
 * Foreground service (type mediaProjection) that holds the screen capture while it is shared.
 * The binding intent carries the extras of the MediaProjection permission result. Once the
 * client sets its callback, the service makes a screen track at the display's size and hands it
 * over; the client starts, stops and disposes its capturer. Unbinding ends the foreground state.
 */
class ScreenCastService : Service() {

    private var projectionData: Intent? = null

    /**
     * Each listener the client registers through the binder triggers a separate startCast, so
     * registering twice yields two tracks and two capturers.
     */
    private val binder = ScreenCastBinder { listener -> startCast(listener) }

    override fun onBind(intent: Intent): IBinder {
        Logger.info("ScreenCastService onBind")
        // The extras are copied into a fresh Intent, so the stored value does not depend on the
        // binding intent object.
        projectionData = Intent().apply { intent.extras?.let { putExtras(it) } }
        startInForeground()
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger.info("ScreenCastService onUnbind")
        stopForeground(STOP_FOREGROUND_REMOVE)
        projectionData = null
        // Clearing the extras here makes any later startCast return without calling the listener.
        return false
    }

    private fun startCast(listener: ScreenCastListener) {
        // With no saved extras, the listener is never told anything; the caller gets no error and
        // no track.
        val data = projectionData ?: return
        val capturer = ScreenCapturerAndroid(data, object : MediaProjection.Callback() {
            override fun onStop() {
                Logger.info("MediaProjection stopped")
            }
        })
        // The track uses the display's full pixel size, e.g. 1080×2400 at 15 fps.
        val metrics = resources.displayMetrics
        val options = VideoCaptureOptions.Builder()
            .setResolution(VideoResolution(metrics.widthPixels, metrics.heightPixels))
            .setFrameRate(FRAME_RATE)
            .build()
        listener.onTrackReady(LocalVideoTrack2(this, TRACK_NAME, options, capturer, true))
    }

    private fun startInForeground() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels only exist from API 26, so older devices post the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setOngoing(true)
            .build()
        // The overload that takes a service type exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val CHANNEL_ID = "koimeeter_screen_cast_channel_id"
        private const val CHANNEL_NAME = "koimeeter_screen_cast_name"
        private const val NOTIFICATION_ID = 2001
        private const val TRACK_NAME = "screen"
        private const val FRAME_RATE = 15
    }
}
