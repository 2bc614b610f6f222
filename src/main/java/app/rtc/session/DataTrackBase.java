package app.rtc.session;

/**
 * A data track: local ones hold the channels opened for them, remote ones wrap one channel.
 * Kept in Java so the Kotlin tracks' getName() reads as the property "name".
 */
public abstract class DataTrackBase {
    public String getName() {
        return "";
    }

    protected void disposeChannels() {
    }

    public void dispose() {
        disposeChannels();
    }
}
