/*
 * Receives Firebase Cloud Messaging pushes, turns them into in-app broadcasts, and reports
 * refreshed push tokens to the backend. onMessageReceived sends a message down the WebRTC path
 * when its JSON "body" has a non-empty "event". There handleWebRtcMessage either broadcasts a call
 * or generic intent limited to this package, or passes bind data to BindingService. Otherwise a
 * notification-test message aimed at this device's id triggers a local broadcast. onNewToken
 * launches a device update on an IO scope whose SupervisorJob is cancelled in onDestroy.
 */
package com.zendavel.koimeeter.fcm

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoReqBody
import com.zendavel.koimeeter.data.source.remote.models.UpdateDeviceInfo
import com.zendavel.koimeeter.qrtc.BindingService
import app.data.Repository
import app.data.Resource.Status.ERROR
import app.data.Resource.Status.SUCCESS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONObject
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named
import app.contacts.AppPreferences

class MyMessagingService : FirebaseMessagingService() {

    /**
     * A SupervisorJob keeps one failed token update from cancelling the whole scope, so later
     * launches still run.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    private fun handleWebRtcMessage(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        Logger.info("handleWebRtcMessages(): $data")
        if (data.isNotEmpty()) {
            val from = data["peer"]
            val time = data["time"]
            val body = data["body"]
            Logger.info("FCM received: from='${from}', time='${time}', body='${body}'")
            // The body is non-null here because isWebRtcMessage already parsed it and found a
            // non-empty event.
            val bodyJson = JSONObject(body)
            val event = bodyJson.getString("event")
            val intent = when (event) {
                "call" -> {
                    Intent("com.zendavel.koimeeter.MessageHandleReceiver.MESSAGE_CALL_RECEIVED")
                }
                "bind" -> {
                    // getLong and getString throw if "expire" or "nonce" is missing;
                    // onMessageReceived catches and logs the error. Bind returns early, so it
                    // sends no broadcast.
                    val expire = bodyJson.getLong("expire")
                    val nonce = bodyJson.getString("nonce")
                    BindingService.sendBindReceived(applicationContext, expire, nonce)
                    return
                }
                else -> {
                    Intent("com.zendavel.koimeeter.MessageHandleReceiver.MESSAGE_RECEIVED")
                }
            }
            intent.putExtra("body", body)
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(applicationContext.packageName)
            sendBroadcast(intent)
        }
    }

    private fun isNotiTestMessage(remoteMessage: RemoteMessage): Boolean {
        val pairId = remoteMessage.data["pair_id"]
        val title = remoteMessage.data["title"]
        val message = remoteMessage.data["message"]
        val deviceId = AppPreferences.getInstance(applicationContext).deviceId
        // All three must match. For example, title "call" with any other message returns false,
        // and the push is ignored.
        return deviceId == pairId && title == "call" && message == "noti_test"
    }

    private fun isWebRtcMessage(remoteMessage: RemoteMessage): Boolean {
        val body = remoteMessage.data["body"]
        if (body != null) {
            val bodyJson = JSONObject(body)
            // optString gives "" when "event" is absent, so that body is not WebRTC. Malformed
            // JSON throws instead and is caught upstream.
            val event = bodyJson.optString("event")
            if (event.isNotEmpty()) {
                Logger.info("isWebRtcMessage: true ")
                return true
            }
        }
        return false
    }

    private fun updateFcmToken(token: String) {
        val preference = AppPreferences.getInstance(applicationContext)
        val application = application
        // The repository is resolved on the calling thread before the coroutine starts.
        val repository = application.getKoin().getOrCreateScope("", named("USER_SCOPE")).get<Repository>()
        scope.launch {
            // Without a stored device token the update is skipped, and the refreshed token is
            // dropped.
            if (preference.deviceToken.isEmpty()) {
                Logger.error("Device Token Is Empty!!")
                return@launch
            }
            val body = DeviceInfoReqBody(
                info = UpdateDeviceInfo(
                    deviceType = "KOIMEETER_ANDROID",
                    regId = token
                )
            )
            repository.updateDevice(
                preference.deviceId,
                preference.deviceToken,
                body
            ).catch {
                // Thrown flow exceptions land here, while failures reported as an ERROR resource
                // are logged by the collector.
                Logger.error(Log.getStackTraceString(it))
            }.collectLatest {
                when (it.status) {
                    SUCCESS -> {
                        Logger.info("Update FCM token success!")
                    }
                    ERROR -> {
                        Logger.error(Log.getStackTraceString(it.error?.throwable))
                    }
                    else -> {
                        Logger.info("It should not be happened!")
                    }
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.info("FCM Message Receive: ${remoteMessage.data}")
        // Any exception from parsing or routing is logged and swallowed, so one bad push cannot
        // crash the service.
        try {
            if (isWebRtcMessage(remoteMessage)) {
                handleWebRtcMessage(remoteMessage)
            } else if (isNotiTestMessage(remoteMessage)) {
                val intent = Intent("action_noti_test")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            }
        } catch (e: Exception) {
            Logger.error(Log.getStackTraceString(e))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops any pending token update when the service is torn down.
        job.cancel()
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Logger.info("Refreshed token: $refreshedToken")

        updateFcmToken(refreshedToken)
    }
}
