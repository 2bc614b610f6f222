package app.call

/**
 * The call-protocol values that travel between the peers: in intent extras (enums are Serializable),
 * and in push payloads as `ordinal` or `name.lowercase()`, so the order of each enum is part of the protocol.
 */
object CallProtocol {
    enum class FunctionType { VIDEO_CALL_OUTGOING, VIDEO_CALL_INCOMING, MEETING_OUTGOING, MEETING_INCOMING }

    /** How the callee answers; the same values describe the call's media. */
    enum class AnswerType { VIDEO, AUDIO }

    enum class RejectType { P2P, SFU }

    enum class RejectState { BUSY, BUSY_IN_MEETING, USER_REJECT, TRANSFER, FULL }
}
