/*
 * Watches WebRTC stats reports and sends a small traffic report for the session through
 * CallController whenever the local candidate type of an active ICE pair changes for a remote
 * peer. reportStats filters and deduplicates, sendReport builds and sends, and the result callback
 * only logs.
 */
package app.call2

import android.content.Context
import android.util.Log
import call.CallController
import call.Callback
import com.zendavel.rtc.room.StatsReport
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reports the candidate types for ICE stats.
 */
class IceStatsReporter(private val context: Context, private val session: String) {
  /**
   * Holds the last candidate type seen per remote id. It is updated even when the type maps to
   * nothing, so an unknown type is not retried.
   */
  private val candidateTypes = HashMap<String, String>()

  private class ReportCallback : Callback<JSONObject> {
    override fun onResult(result: JSONObject) {
      Logger.debug("report onResult: $result")
    }

    override fun onError(caught: Throwable) {
      Logger.error(Log.getStackTraceString(caught))
    }
  }

  @Throws(JSONException::class)
  private fun buildTrafficReport(candidateType: String) : JSONObject? {
    val type = mapCandidateType(candidateType)
    if (type.isEmpty()) {
      return null
    }

    val connection = JSONObject().apply {
      put("connection", type)
    }
    val traffic = JSONArray().apply {
      put(connection)
    }
    // For relayed this yields {"traffic":[{"connection":"relay"}]}.
    return JSONObject().apply {
      put("traffic", traffic)
    }
  }

  private fun mapCandidateType(candidateType: String) : String {
    // Both reflexive kinds collapse to stun; any other type yields an empty string, which makes
    // buildTrafficReport return null.
    return when (candidateType) {
      "host" -> "local"
      "peerreflexive" -> "stun"
      "serverreflexive" -> "stun"
      "relayed" -> "relay"
      else -> ""
    }
  }

  private fun sendReport(candidateType: String) {
    val report : JSONObject? = try {
      buildTrafficReport(candidateType)
    } catch (e: JSONException) {
      Logger.error(Log.getStackTraceString(e))
      null
    }
    // A JSON failure or an unmapped type ends here without sending anything.
    report ?: return

    Logger.debug("report: $report")
    CallController.reportCandidateType(
      context,
      session,
      report,
      ReportCallback()
    )
  }

  /**
   * Reports the local candidate type of each active candidate pair when it
   * changes for the remote end.
   */
  fun reportStats (report: StatsReport) {
    for (pair in report.iceCandidatePairStats) {
      if (!pair.activeCandidatePair) {
        continue
      }

      // Pairs whose local candidate has no stats entry are skipped without touching the map.
      val stats = report.iceCandidateStats[pair.localCandidateId] ?: continue
      if (!candidateTypes.containsKey(report.remoteId) ||
          candidateTypes[report.remoteId] != stats.candidateType) {
        candidateTypes[report.remoteId] = stats.candidateType
        sendReport(stats.candidateType)
      }
    }
  }
}
