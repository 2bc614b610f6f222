/*
 * Common parse entry point for each request type's server reply; it may throw JSONException.
 */
package janus.signaling

import org.json.JSONException
import org.json.JSONObject

interface Transaction {
    @Throws(JSONException::class)
    fun parse(jsonObject: JSONObject)
}
