package datachannel

/**
 * The "event" of a message on the meeting data channel; value is what is sent.
 * MEDIA_CONTROL carries the sender's mic and camera state.
 */
enum class DataChannelEvent(val value: String) {
    MEDIA_CONTROL("media_control")
}
