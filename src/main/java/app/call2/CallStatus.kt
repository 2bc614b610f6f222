/*
 * Enumerates call results, including SFU server and ICE failure cases.
 */
package app.call2

enum class CallStatus {
    SUCCESS,
    FAILED,
    ANSWERED,
    CANCELED,
    REJECTED,
    TIMEOUT,
    COMPLETE,
    TRANSFER,
    SFU_SERVER_OFFLINE,
    SFU_INTERNAL_SERVER_ERROR,
    SFU_ICE_FAILED
}
