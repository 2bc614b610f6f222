/*
 * Serves as a completion step that ignores the cause, so normal ends, failures and cancellations
 * all count alike.
 */
package app.connectivity

import app.data.Resource
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import kotlinx.coroutines.flow.FlowCollector

private class FetchTimeZoneListFinallyHandler(
    private val feedbackViewModel: FeedbackViewModel
) : suspend (FlowCollector<Resource<List<QcpDataObject>>>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<List<QcpDataObject>>>, cause: Throwable?) {
        // Only the call that brings the shared counter to zero resets submit success.
        if (getPendingRequests(feedbackViewModel).decrementAndGet() == 0) {
            getSubmitSuccess(feedbackViewModel).value = false
        }
    }
}
