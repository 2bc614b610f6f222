/*
 * Serves as a catch step for an account-info resource flow. It only logs the cause's stack trace,
 * emitting nothing and leaving pending-request counting to the completion step.
 */
package app.connectivity

import android.util.Log
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.AccountInfoResponse
import kotlinx.coroutines.flow.FlowCollector

private class GetAccountInfoErrorHandler : suspend (FlowCollector<Resource<AccountInfoResponse>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<AccountInfoResponse>>, cause: Throwable) {
        Logger.e(Log.getStackTraceString(cause))
    }
}
