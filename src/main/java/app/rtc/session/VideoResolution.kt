package app.rtc.session

/**
 * Width and height are in pixels; only fullHd (1920x1080) and hd (1280x720) are exposed, and
 * preferred() is the one local video is captured in unless told otherwise (hd).
 */
class VideoResolution(val width: Int, val height: Int) {
    companion object {
        private val QVGA = VideoResolution(320, 240)
        private val VGA = VideoResolution(640, 480)
        private val HD = VideoResolution(1280, 720)
        private val FULL_HD = VideoResolution(1920, 1080)


        val fullHd: VideoResolution
            get() {
                return FULL_HD
            }
        val hd: VideoResolution
            get() {
                return HD
            }

        fun preferred(): VideoResolution {
            return HD
        }
    }
}
