/*
 * Collects an outer resource holding a response body and, on success, sends the body text to
 * getModelList through the feedback remote. It then gathers case-insensitive "koibox" entries from
 * each result into the shared product list and publishes that list through getTimeZoneList.
 * Whenever the inner flow ends, the view model's pending-request counter is decremented. The call
 * that brings it to zero sets submit success to false. If the outer status is ERROR, the failure
 * is only logged: no inner request is made and the counter is left unchanged.
 */
package app.connectivity

import android.util.Log
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import okhttp3.ResponseBody

internal class FetchModelListContinuation(
    private val feedbackViewModel: FeedbackViewModel,
    private val productList: MutableList<QcpDataObject>
) : FlowCollector<Resource<ResponseBody>> {
    override suspend fun emit(value: Resource<ResponseBody>) {
        when (value.status) {
            Resource.Status.SUCCESS -> {
                value.data?.run {
                    // string() reads the whole body as text. If the inner flow throws, catch logs
                    // the failure and still publishes the list gathered so far. Because catch sits
                    // upstream of onCompletion, the completion step runs after both normal and
                    // failed ends.
                    getFeedbackRemote(feedbackViewModel).getModelList(string()).catch {
                        Logger.e(Log.getStackTraceString(it))
                        getTimeZoneList(feedbackViewModel).value = productList
                    }.onCompletion {
                        // Last pending request finished
                        if (getPendingRequests(feedbackViewModel).decrementAndGet() == 0) {
                            // For example, with two pending requests the first completion leaves
                            // 1, and only the second reaches 0.
                            getSubmitSuccess(feedbackViewModel).value = false
                        }
                    }.collectLatest {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                it.data?.run {
                                    // The target is the class-level list. Matching ignores case,
                                    // so "KoiBox" passes and "koipond" does not. Each kept entry
                                    // is copied with only its displayName and productModelName.
                                    this@FetchModelListContinuation.productList.addAll(productList.filter { filteredProduct ->
                                        filteredProduct.displayName.equals(
                                            "koibox",
                                            true
                                        )
                                    }.map { filteredProduct ->
                                        QcpDataObject(
                                            filteredProduct.displayName,
                                            filteredProduct.productModelName
                                        )
                                    })
                                }
                            }
                            Resource.Status.ERROR -> {
                                Logger.e(Log.getStackTraceString(it.error?.throwable))
                            }
                            else -> {

                            }
                        }
                        // This runs for every status, so an ERROR or loading result republishes
                        // the list unchanged rather than leaving observers without a value.
                        getTimeZoneList(feedbackViewModel).value = productList
                    }
                }
            }
            Resource.Status.ERROR -> {
                Logger.e(Log.getStackTraceString(value.error?.throwable))
            }
            else -> {

            }
        }
    }
}
