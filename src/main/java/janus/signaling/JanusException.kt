/*
 * Exception that carries a numeric error code and the signaling step, taken from Action, that
 * failed.
 */
package janus.signaling

class JanusException(val action: Action, val code: Int, override val message : String) : Exception(message) {
    enum class Action {
        CreateSession,
        JoinRoom,
        SubscribePublish,
        SendOffer,
        SendAnswer,
        SendICE,
        GetStreamList,
        WatchStream
    }
}
