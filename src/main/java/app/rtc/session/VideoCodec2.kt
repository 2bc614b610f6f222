/*
 * Enumerates the video codecs a session can name, each holding its codec string.
 */
package app.rtc.session

enum class VideoCodec2(private val value: String) {
    VP8("VP8"), VP9("VP9"), H264("H264");
}
