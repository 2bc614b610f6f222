package app.rtc.session

/**
 * A track received from a remote publisher, known by the stream id it arrived with.
 */
abstract class RemoteTrackBase {
    abstract val name: String
}
