/*
 * Serves as a catch step for a response-body resource flow. It logs the cause's stack trace, then
 * publishes the product list gathered so far so observers still receive a value after a failure.
 */
package app.connectivity

import android.util.Log
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class FetchModelListErrorHandler(
    private val feedbackViewModel: FeedbackViewModel,
    private val productList: MutableList<QcpDataObject>
) : suspend (FlowCollector<Resource<ResponseBody>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<ResponseBody>>, cause: Throwable) {
        Logger.e(Log.getStackTraceString(cause))
        getTimeZoneList(feedbackViewModel).value = productList
    }
}
