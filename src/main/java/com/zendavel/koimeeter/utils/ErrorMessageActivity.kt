/*
 * Shows an error as a one-button dialog screen. onCreate inflates the message layout, hides the
 * title, spacer and second button, and makes the remaining button close the activity. The text
 * comes from the integer error code in the launching intent's extras, compared in turn against
 * ErrorCode entries. Three of the cases fill in the callee name from the same extras. Any
 * unmatched code falls back to a supplied description, or to a generic busy message when none is
 * given.
 */
package com.zendavel.koimeeter.utils

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.zendavel.koimeeter.R
import app.errors.ErrorDialogManager.ErrorCode
import logging.Logger

class ErrorMessageActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since a window feature cannot be requested once the
        // content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_message)
        val message = findViewById<TextView>(R.id.message_content)
        val message_positive_button = findViewById<AppCompatButton>(R.id.message_positive_button)
        message_positive_button.text = getString(R.string.meetersettings_close)
        message_positive_button.setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.message_title)
        val message_space = findViewById<View>(R.id.message_space)
        val message_negative_button = findViewById<AppCompatButton>(R.id.message_negative_button)
        title.visibility = View.GONE
        message_space.visibility = View.GONE
        message_negative_button.visibility = View.GONE

        // An intent launched without extras makes onCreate throw here, before any text is set.
        val extras : Bundle = intent.extras!!
        // A missing code reads as 0 and goes through the same comparisons as any other value.
        val errorCode = extras.getInt("msg_error_code", 0)
        Logger.debug("errorCode: $errorCode" +", message: $message")
        if (errorCode == ErrorCode.CALLEE_NOT_EXIST.code) {
            message.text = getString(R.string.dialog_msg_callee_not_exist)
        } else if (errorCode == ErrorCode.TUNNEL_AGENT_NOT_FOUND.code) {
            // The callee name is passed as a format argument to the string resource; this and the
            // next two branches read it the same way.
            message.text = getString(R.string.dialog_msg_calling_offline, extras.getString("CALLEE_NAME"))
        } else if (errorCode == ErrorCode.USER_REJECT_CALL.code) {
            message.text = getString(R.string.dialog_msg_user_reject, extras.getString("CALLEE_NAME"))
        } else if (errorCode == ErrorCode.REJECT_CALL.code) {
            message.text = getString(R.string.dialog_msg_calling_busy, extras.getString("CALLEE_NAME"))
        } else if (errorCode == ErrorCode.ROOM_FULL.code) {
            message.text = getString(R.string.dialog_msg_room_full)
        } else if (errorCode == ErrorCode.JANUS_SERVER_OFFLINE.code) {
            message.text = getString(R.string.dialog_msg_janus_server_error)
        } else if (errorCode == ErrorCode.JANUS_SERVER_INTERNAL_ERROR.code) {
            message.text = getString(R.string.dialog_msg_janus_server_dead)
        } else if (errorCode == ErrorCode.SFU_CALL_ICE_FAILED.code) {
            message.text = getString(R.string.dialog_msg_sfu_ice_failed)
        } else {
            // Only reached when no listed ErrorCode matched, so the caller can supply its own text
            // for other codes.
            val locErrorMessage = extras.getString("msg_error_description")

            // A null description shows the generic system-busy message instead of an empty dialog.
            message.text = locErrorMessage ?: getString(R.string.dialog_msg_system_busy)
        }
    }

    override fun onDestroy() {
        Logger.debug("onDestroy")
        super.onDestroy()
    }
}
