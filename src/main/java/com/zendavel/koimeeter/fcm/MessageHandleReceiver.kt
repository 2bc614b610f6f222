/*
 * Handles broadcasts that carry a push message body, either an incoming call or a general message.
 * For a call, onReceive parses the JSON body and drops it once expired. It then chooses by the
 * call state and the foreground activity: steer or transfer a running call, start or reject from
 * an open call screen, or look up the caller and hand the launch intent to sendNotification.
 * sendNotification either posts a full-screen call notification under id 1000 or starts the
 * calling screen directly. goAsync keeps the broadcast alive until finish, which the lookup path
 * calls from its callbacks; a general message cancels notification 1000.
 */
package com.zendavel.koimeeter.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import app.call.CallProtocol
import app.call2.CallState
import app.contacts.AppPreferences
import app.contacts.ContactsHelper
import logging.Logger
import messages.MessageDispatcher
import client.ApiClientHolder
import app.rtc.RtcArch

import call.CallController
import call.Callback
import call.PeerClient

import com.bumptech.glide.Glide
import com.zendavel.koimeeter.MainApplication
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.koimeeter.videocall.p2p.ui.BaseCallFragment
import com.zendavel.koimeeter.videocall.p2p.ui.videocall.VideoCallFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields of its own, so every broadcast is handled from the intent, the application's
 * foreground activity and the shared call state alone.
 */
class MessageHandleReceiver : BroadcastReceiver() {

    /**
     * Renders the drawable at its intrinsic width and height into a new ARGB_8888 bitmap,
     * stretching it over the whole canvas. It is used as the large notification icon when there is
     * no avatar URL or the avatar fails to load.
     */
    private fun drawableToBitmap(context: Context, drawableId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableId)
        val bitmap = Bitmap.createBitmap(
            drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Only a process whose name equals the package name and whose importance is exactly foreground
     * counts. A null process list is treated as background.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Posts a notification only when the app is not in the foreground and the API level is Q (29)
     * or higher. In every other case it starts the intent directly. ContactsHelper.clear runs
     * after either path.
     */
    fun sendNotification(
        context: Context,
        intent: Intent,
        contact: Contacts
    ) {
        Logger.info("fcm: sendNotification")
        // Both callbacks are empty, so whatever this create call yields or fails with is not acted
        // on here.
        PeerClient.create(
            context,
            ApiClientHolder.getInstance(context).config(),
            object : Callback<PeerClient> {
                override fun onResult(result: PeerClient) {

                }

                override fun onError(e: Throwable) {

                }
            })

        if(!isAppInForeground(context)&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Builds an android.resource URI from the package name and the raw resource id of the
            // ringtone. This URI becomes the channel's sound.
            val alarmSound = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + R.raw.incomingcall
            )
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val alertAudioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build()

            val channelId = "koimeeter_channel_id"

            var notificationChannel =
                notificationManager.getNotificationChannel(
                    channelId
                )

            // The channel is created only on first use. Android fixes a channel's sound and
            // vibration once it exists, so changes to these settings reach only a new channel id
            // or a reinstalled app.
            if (notificationChannel == null) {
                notificationChannel = NotificationChannel(
                    channelId,
                    "koimeeter_notification_name",
                    NotificationManager.IMPORTANCE_HIGH
                )

                notificationChannel.setSound(alarmSound, alertAudioAttributes)

                notificationChannel.enableVibration(true)

                notificationManager.createNotificationChannel(notificationChannel)
            }

            // In Android's vibration format, even entries are pauses and odd entries are buzzes.
            // Even indices get 1000 ms and odd indices 2000 ms; index 0 is then set to 0 so the
            // first buzz starts at once. The result is 15 buzzes of 2 s separated by 14 pauses of
            // 1 s, which is 44 s in all.
            val vibrate = LongArray(30)
            for (i in 0..29) {
                vibrate[i] = if (i % 2 == 0)
                    1000
                else
                    2000
            }
            vibrate[0] = 0

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // overwrites its extras, so the latest call's extras win. FLAG_IMMUTABLE stops the
            // receiver of the pending intent from changing it.
            val contentIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // A contact's own custom name takes precedence; the display name is used only when the
            // custom name is empty.
            val name =
                if (contact.customizeName.isNotEmpty()) contact.customizeName else contact.displayName

            // Call category plus high priority plus a full-screen intent lets the system show the
            // call screen over the lock screen. The notification removes itself after 30000 ms and
            // is dismissed when tapped.
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_koimeeter)
                .setContentTitle(name)
                .setContentText(context.getString(R.string.meetingcall_msg_incomingcall))
                .setTicker(name+" "+context.getString(R.string.meetingcall_msg_incomingcall))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setFullScreenIntent(contentIntent, true)
                .setVibrate(vibrate)
                .setTimeoutAfter(30000)
                .setAutoCancel(true)

            val url = contact.avatarGlobal

            // The device-type test is a substring match against the text, so 'NAS' or 'QNE'
            // selects the device icon and anything else gets the default icon.
            val image = if (url.isEmpty()) {
                val resId =
                    if (contact.deviceType.isNotEmpty() && "NAS,QNE".contains(contact.deviceType)) R.drawable.ic_contacts_device
                    else R.drawable.ic_contacts_default
                drawableToBitmap(context, resId)
            } else {
                // Glide's submit().get() blocks and must not run on the main thread. runBlocking
                // holds the calling thread until the 150x150 px bitmap has loaded; a failed load
                // gives the default icon.
                runBlocking {
                    withContext(Dispatchers.IO) {
                        try {
                            Glide.with(context).asBitmap().load(url).submit(150, 150).get()
                        } catch (e: Exception) {
                            Logger.error(Log.getStackTraceString(e))
                            drawableToBitmap(context, R.drawable.ic_contacts_default)
                        }
                    }
                }
            }

            builder.setLargeIcon(image)

            val notify = builder.build()
            // The id is fixed, so a newer incoming call replaces the previous call notification.
            // The MESSAGE_RECEIVED branch cancels it by the same id.
            notificationManager.notify(1000, notify)

        }
        else{
            // A foreground app, or an API level below Q, opens the call screen at once. When the
            // context is not an activity, the caller has already added FLAG_ACTIVITY_NEW_TASK to
            // the intent.
            context.startActivity(intent)
        }

        ContactsHelper.clear()
    }

    /**
     * Branches on the intent action. A null or empty action is logged and ignored, and unknown
     * actions fall into the empty else branch.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == null || action.isEmpty()) {
            Logger.error("Invalid action")
            return
        }

        Logger.info("onReceive: $action")
        when(action) {
            "com.zendavel.koimeeter.MessageHandleReceiver.MESSAGE_CALL_RECEIVED" -> {
                // goAsync lets onReceive return while work continues. Each exit of this branch
                // that returns normally calls pendingResult.finish; the contact lookup calls it
                // from its callbacks.
                val pendingResult = goAsync()
                // A missing body extra throws here. getString, getLong and getInt also throw when
                // caller, uid, expire or timeout is missing. room and metadata are optional, and
                // createtime falls back to 0 without a room.
                val root = JSONObject(intent.getStringExtra("body")!!)
                val room = root.optJSONObject("room")
                val caller = root.getString("caller")
                val uid = root.getString("uid")
                val expire = root.getLong("expire")
                val timeout = root.getInt("timeout")
                val createTime = room?.getInt("createtime") ?: 0
                var connectData: ArrayList<String>? = null
                var host = ""
                var partnerName = ""
                var partnerCode = ""
                var arch = ""
                var meetingUID = ""
                val metadata = root.optJSONObject("metadata")

                // expire is compared in seconds. For example, expire 100 with the current time at
                // 101 s drops the call, while a current time of 100 still lets it through.
                val current = System.currentTimeMillis() / 1000
                if (current > expire) {
                    pendingResult.finish()
                    return
                }

                if (metadata != null) {
                    // getString on extra_host throws when both host keys are absent. The catch
                    // then leaves partnerName, partnerCode, arch and meetingUID at their empty
                    // defaults.
                    try {
                        host = metadata.optString("host")
                        if (host.isEmpty()) {
                            host = metadata.getString("extra_host")
                        }
                        partnerName = metadata.optString("extra_partner_name")
                        if (partnerName.isEmpty()) {
                            partnerName = metadata.optString("caller_name")
                        }
                        partnerCode = metadata.optString("extra_partner_code")
                        arch = metadata.optString("caller_type")
                        meetingUID = metadata.optString("meeting_uid")
                        // Tunnel entries are kept as strings and only for NAS or QNE caller types.
                        // connectData stays null otherwise, or when the array is absent.
                        if (arch.isNotEmpty() && "NAS,QNE".contains(arch)) {
                            val tunnel = metadata.optJSONArray("extra_meeting_tunnel")
                            if (tunnel != null) {
                                connectData = ArrayList()
                                val length = tunnel.length()
                                for (i in 0 until length) {
                                    val config = tunnel[i].toString()
                                    connectData.add(config)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        Logger.error(Log.getStackTraceString(e))
                    }
                }

                // Check meeting is running
                val app = context.applicationContext as MainApplication
                // The foreground activity may be null; this is checked further down, where it
                // decides how the call screen is launched.
                val currentActivity = app.getForegroundActivity()
                // A call is already running, which leads to one of three outcomes. The special
                // meeting UID only updates the host, a NAS or QNE caller joins the meeting over
                // SFU, and any other caller is rejected with a transfer.
                if(CallState.isCalling()) {
                    Logger.info("VideoCall is running, handle inter cut.")

                    // This UID only redirects the current video fragment to the new host. No
                    // reject is sent.
                    if(meetingUID.equals("YouShouldCallYourself")) {
                        val activity = currentActivity as? VideoCallActivity
                        val fragment = activity?.currentFragment

                        if (fragment is VideoCallFragment) {
                            fragment?.setHost(host)
                        }

                        pendingResult.finish()
                        return
                    }

                    if (arch.isNotEmpty() && "NAS,QNE".contains(arch)) {
                        // metadata is non-null here because arch can only be non-empty when it was
                        // read from metadata. A missing tunnel list is passed as an empty list.
                        val gateway = metadata!!.optString("gateway")
                        val activity = currentActivity as? VideoCallActivity
                        val fragment = activity?.currentFragment as? VideoCallFragment
                        fragment?.connectToArch(RtcArch.SFU, uid, host,gateway, connectData ?: ArrayList())
                    } else {
                        // The requestType follows the architecture of the running call. In P2P,
                        // the transfer carries this device's own id, code and name from
                        // preferences. In SFU, it carries the current fragment's host and partner
                        // code with an empty name. Any other architecture gets only the P2P type
                        // and no transfer.
                        val reject = JSONObject()
                        try {
                            when (CallState.getArchitecture()) {
                                RtcArch.P2P -> {
                                    reject.put("requestType", CallProtocol.RejectType.P2P.ordinal)
                                    val activity = currentActivity as? VideoCallActivity
                                    val fragment = activity?.currentFragment
                                    if (fragment is VideoCallFragment) {
                                        val transfer = JSONObject()
                                        transfer.put("device_id", AppPreferences.getInstance(context).deviceId)
                                        transfer.put("koicode", AppPreferences.getInstance(context).koiCode)
                                        transfer.put("name", AppPreferences.getInstance(context).displayName)
                                        reject.put("transfer", transfer)
                                    }
                                }
                                RtcArch.SFU -> {
                                    reject.put("requestType", CallProtocol.RejectType.SFU.ordinal)
                                    reject.put("meeting_uid", meetingUID)
                                    val activity = currentActivity as? VideoCallActivity
                                    val fragment = activity?.currentFragment as? VideoCallFragment
                                    if (fragment != null) {
                                        val transfer = JSONObject()
                                        transfer.put("device_id", fragment.getCallHost())
                                        transfer.put("koicode", fragment.getPartnerCode())
                                        transfer.put("name", "")

                                        reject.put("transfer", transfer)
                                    }
                                }
                                else -> {
                                    reject.put("requestType", CallProtocol.RejectType.P2P.ordinal)
                                }
                            }
                            // Set after the when, so every reject built here has the TRANSFER
                            // state, whatever the architecture.
                            reject.put("state", CallProtocol.RejectState.TRANSFER.ordinal)
                            if (arch.isNotEmpty() && "NAS,QNE".contains(arch)) {
                                reject.put("meeting_uid", meetingUID)
                                reject.put("callee_type", "KOIMEETER_ANDROID")
                            }
                        } catch (e: JSONException) {
                            Logger.error(Log.getStackTraceString(e))
                        }
                        // On success in a P2P call, after 2000 ms the fragment captured at receive
                        // time selects the caller's device. A failed reject is ignored.
                        CallController.rejectCallWithCallback(context, uid, reject, object : CallController.RejectCallback {
                            override fun onSuccess() {
                                if (CallState.getArchitecture() == RtcArch.P2P) {
                                    val handler = Handler()
                                    handler.postDelayed({
                                        val activity = currentActivity as? VideoCallActivity
                                        val fragment = activity?.currentFragment as? VideoCallFragment
                                        fragment?.selectDevice(caller)
                                    }, 2000)
                                }
                            }

                            override fun onFailure(t: Throwable?) {
                                // Do nothing
                            }
                        })
                    }
                    // finish runs right after the reject request is issued, so the success
                    // callback may run after the broadcast has ended.
                    pendingResult.finish()
                    return
                }

                // No call is running. A NAS or QNE caller is ignored on both call screens. Any
                // other caller is started on an open CallingActivity, or rejected as BUSY on an
                // open VideoCallActivity.
                if (currentActivity is CallingActivity) {
                    if (arch.isEmpty() || !"NAS,QNE".contains(arch)) {
                        val fragment = currentActivity.currentFragment as? BaseCallFragment
                        fragment?.startCall(uid)
                    }
                    pendingResult.finish()
                } else if (currentActivity is VideoCallActivity) {
                    if (arch.isEmpty() || !"NAS,QNE".contains(arch)) {
                        val reject = JSONObject()
                        try {
                            reject.put("requestType", CallProtocol.RejectType.P2P.ordinal)
                            reject.put("state", CallProtocol.RejectState.BUSY.ordinal)
                        } catch (e: JSONException) {
                            Logger.error(Log.getStackTraceString(e))
                        }
                        CallController.rejectCall(context, uid, reject)
                    }
                    pendingResult.finish()
                } else {
                    // The launch intent for the incoming-call screen. For NAS or QNE callers,
                    // function_type is written a second time as MEETING_INCOMING, which replaces
                    // VIDEO_CALL_INCOMING.
                    val intentToCall = Intent(
                        context,
                        CallingActivity::class.java
                    )
                    intentToCall.setPackage(context.packageName)
                    intentToCall.putExtra("function_type", CallProtocol.FunctionType.VIDEO_CALL_INCOMING)
                    intentToCall.putExtra("extra_host", host)
                    intentToCall.putExtra("extra_partner", caller)
                    intentToCall.putExtra("extra_partner_name", partnerName)
                    intentToCall.putExtra("extra_partner_code", partnerCode)
                    intentToCall.putExtra("extra_session", uid)
                    intentToCall.putExtra("extra_timeout", timeout)
                    intentToCall.putExtra("extra_create_time", createTime)
                    intentToCall.putExtra("meeting_uid", meetingUID)
                    if (arch.isNotEmpty() && "NAS,QNE".contains(arch)) {
                        intentToCall.putExtra("function_type", CallProtocol.FunctionType.MEETING_INCOMING)
                        intentToCall.putExtra("caller_type", arch)
                        intentToCall.putStringArrayListExtra("extra_meeting_tunnel", connectData)
                    }
                    // Without a foreground activity, the application context needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity. Otherwise the foreground
                    // activity itself is the context.
                    var ctx = context
                    if (currentActivity == null) {
                        intentToCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    } else {
                        ctx = currentActivity
                    }
                    val finalCtx = ctx
                    // The caller as the push metadata tells it, shown when the lookup fails or
                    // finds nobody.
                    val pushContact = Contacts(partnerCode, caller, arch, partnerName)
                    // Looks the caller up by device id. Both callbacks send the notification,
                    // cancel pending lookups and finish the broadcast.
                    val contactsHelper = ContactsHelper.getOrCreate(app)
                    contactsHelper.queryByDeviceId(caller, object :
                        ContactsHelper.ContactsListener {
                        override fun onError(t: Throwable) {
                            Logger.error("get contacts failed.")
                            sendNotification(
                                finalCtx,
                                intentToCall,
                                pushContact
                            )
                            contactsHelper.cancelAll()
                            pendingResult.finish()
                        }

                        override fun onSuccess(contacts: Contacts?) {
                            // A caller the lookup does not find (null contacts) is shown from the
                            // push metadata, as on a failed lookup.
                            (contacts ?: pushContact).let {

                                // A found custom name overrides the partner name from the
                                // metadata. The avatar URL is always put, even when it is empty.
                                if(it.customizeName.isNotEmpty()) {
                                    intentToCall.putExtra("extra_partner_name", it.customizeName)
                                }

                                intentToCall.putExtra("extra_partner_avatar_url", it.avatarGlobal)

                                sendNotification(
                                    finalCtx, intentToCall, it
                                )
                            }
                            contactsHelper.cancelAll()
                            pendingResult.finish()
                        }
                    })
                }
            }

            "com.zendavel.koimeeter.MessageHandleReceiver.MESSAGE_RECEIVED" -> {
                // General messages go to the dispatcher. On API Q and above, the call notification
                // with id 1000 is then cancelled; that is the only API range where
                // sendNotification posts it.
                val root = JSONObject(intent.getStringExtra("body")!!)
                MessageDispatcher.instance[context].dispatch(root)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Logger.info("fcm: MESSAGE_RECEIVED")
                    val notificationManager =
                        context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(1000)
                }
            }

            else -> {}
        }
    }

    companion object
}
