package app.rtc.session

/**
 * A data track: local ones hold the channels opened for them, remote ones wrap one channel.
 */
abstract class DataTrackBase {
    open fun getName(): String = ""

    protected open fun disposeChannels() {
    }

    open fun dispose() {
        disposeChannels()
    }
}
