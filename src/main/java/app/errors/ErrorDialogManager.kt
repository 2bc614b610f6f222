package app.errors

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.zendavel.koimeeter.utils.ErrorMessageActivity
import logging.Logger

/**
 * Shows call errors in ErrorMessageActivity, which maps the code back to its message. View models
 * report from outside any activity, so the screen is started as a new task from the application
 * context.
 */
class ErrorDialogManager private constructor(private val context: Context) {

    /**
     * Codes the peer service answers with (CALLEE_NOT_EXIST is its "callee not found") and the
     * app's own call errors; ErrorMessageActivity compares the number it receives with these.
     */
    enum class ErrorCode(val code: Int) {
        CALLEE_NOT_EXIST(404),
        TUNNEL_AGENT_NOT_FOUND(1),
        USER_REJECT_CALL(2),
        REJECT_CALL(3),
        ROOM_FULL(4),
        JANUS_SERVER_OFFLINE(5),
        JANUS_SERVER_INTERNAL_ERROR(6),
        JANUS_SERVER_CONNECTION_ERROR(7),
        SFU_CALL_ICE_FAILED(8),
        INVALID_REG_ID(9),
        REMOTE_NEED_UPGRADE(10),
        LOCAL_NEED_UPGRADE(11),
        BACKEND_TIMEOUT(12),
        UNKNOWN(13)
    }

    /**
     * [optionalData] goes into the activity's extras as is, e.g. "CALLEE_NAME" or
     * "msg_error_description".
     */
    fun show(code: ErrorCode, throwable: Throwable?, optionalData: Bundle? = null) {
        Logger.error("show $code ${Log.getStackTraceString(throwable)}")
        val intent = Intent(context, ErrorMessageActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("msg_error_code", code.code)
        optionalData?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }

    companion object {
        fun getInstance(context: Context) = ErrorDialogManager(context.applicationContext)
    }
}
