/*
 * Lowercase SDP type strings, the canonical form fromCanonicalForm expects.
 */
package app.rtc.session

enum class SdpType(val value: String) {
    OFFER("offer"), ANSWER("answer")
}
