/*
 * Serves as a catch step for a QcpDataObject list flow. It logs the cause's stack trace, then
 * publishes whatever the country list already holds so observers are not left waiting after a
 * failure.
 */
package app.connectivity

import android.util.Log
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import kotlinx.coroutines.flow.FlowCollector

private class FetchTimeZoneListErrorHandler(
    private val feedbackViewModel: FeedbackViewModel,
    private val countryList: MutableList<QcpDataObject>
) : suspend (FlowCollector<Resource<List<QcpDataObject>>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<List<QcpDataObject>>>, cause: Throwable) {
        Logger.e(Log.getStackTraceString(cause))
        getCountryList(feedbackViewModel).value = countryList
    }
}
