/*
 * Serves as a completion step for the account-info flow, sharing the pending-request counter with
 * the other request handlers.
 */
package app.connectivity

import app.data.Resource
import com.zendavel.koimeeter.data.source.remote.models.AccountInfoResponse
import kotlinx.coroutines.flow.FlowCollector

private class GetAccountInfoFinallyHandler(
    private val feedbackViewModel: FeedbackViewModel
) : suspend (FlowCollector<Resource<AccountInfoResponse>>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<AccountInfoResponse>>, cause: Throwable?) {
        // The cause is ignored. For example, with three pending requests this leaves 2, and the
        // change is made only at 0.
        if (getPendingRequests(feedbackViewModel).decrementAndGet() == 0) {
            getSubmitSuccess(feedbackViewModel).value = false
        }
    }
}
