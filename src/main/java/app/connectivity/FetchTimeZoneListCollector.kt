/*
 * Collects resources holding QcpDataObject lists. It appends each successful payload to the shared
 * country list and logs ERROR causes. After every emission it publishes the accumulated list
 * through getCountryList.
 */
package app.connectivity

import android.util.Log
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import kotlinx.coroutines.flow.FlowCollector

private class FetchTimeZoneListCollector(
    private val feedbackViewModel: FeedbackViewModel,
    private val countryList: MutableList<QcpDataObject>
) : FlowCollector<Resource<List<QcpDataObject>>> {
    override suspend fun emit(value: Resource<List<QcpDataObject>>) {
        when (value.status) {
            Resource.Status.SUCCESS -> {
                value.data?.run {
                    countryList.addAll(this)
                }
            }
            Resource.Status.ERROR -> {
                Logger.e(Log.getStackTraceString(value.error?.throwable))
            }
            else -> {}
        }
        // Publishing happens outside the when, so ERROR or other statuses still push the current,
        // possibly unchanged, list.
        getCountryList(feedbackViewModel).value = countryList
    }
}
