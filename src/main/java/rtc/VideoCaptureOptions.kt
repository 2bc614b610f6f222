package rtc

import app.rtc.session.VideoResolution

/**
 * The format a local video track captures in. Without a resolution the builder uses
 * VideoResolution.preferred(); the frame rate defaults to 30.
 */
class VideoCaptureOptions private constructor(builder: Builder) {
    val resolution: VideoResolution = builder.resolution
    val fps: Int = builder.frameRate

    class Builder {
        var resolution: VideoResolution = VideoResolution.preferred()
            private set
        var frameRate: Int = 30
            private set

        fun setResolution(resolution: VideoResolution): Builder {
            this.resolution = resolution
            return this
        }

        fun setFrameRate(frameRate: Int): Builder {
            this.frameRate = frameRate
            return this
        }

        fun build(): VideoCaptureOptions {
            return VideoCaptureOptions(this)
        }
    }
}
