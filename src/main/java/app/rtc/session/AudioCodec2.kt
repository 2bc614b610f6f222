/*
 * Enumerates the audio codecs a session can name, each holding its codec string.
 */
package app.rtc.session

enum class AudioCodec2(private val value: String) {
    OPUS("OPUS"), ISAC("ISAC");
}
