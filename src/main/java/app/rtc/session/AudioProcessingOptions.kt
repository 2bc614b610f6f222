/*
 * Immutable set of four audio processing switches, built only through the nested Builder.
 */
package app.rtc.session

/**
 * The private constructor means instances come only from Builder.build, which passes itself in.
 */
class AudioProcessingOptions private constructor(builder: Builder) {
    val echoCancellation: Boolean

    val autoGainControl: Boolean

    val noiseSuppression: Boolean

    val highPassFilter: Boolean

    /**
     * Copies the builder's flags once, so later builder changes do not reach this instance.
     */
    init {
        this.echoCancellation = builder.echoCancellation
        this.autoGainControl = builder.autoGainControl
        this.noiseSuppression = builder.noiseSuppression
        this.highPassFilter = builder.highPassFilter
    }

    /**
     * Every flag starts true, and build snapshots whatever values the builder holds.
     */
    class Builder {
        var echoCancellation: Boolean = true
            private set
        var autoGainControl: Boolean = true
            private set
        var noiseSuppression: Boolean = true
            private set
        var highPassFilter: Boolean = true
            private set

        fun build(): AudioProcessingOptions {
            return AudioProcessingOptions(this)
        }
    }
}
