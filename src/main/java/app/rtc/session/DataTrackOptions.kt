/*
 * Immutable data-channel delivery settings (ordering, packet lifetime, retransmit count), made
 * through a chainable Builder.
 */
package app.rtc.session

class DataTrackOptions private constructor(builder: Builder) {
    val isOrdered: Boolean

    val maxPacketLifeTime: Int

    val maxRetransmits: Int

    init {
        this.isOrdered = builder.ordered
        this.maxPacketLifeTime = builder.maxPacketLifeTime
        this.maxRetransmits = builder.maxRetransmits
    }

    /**
     * Defaults are ordered true and -1 for both limits.
     */
    class Builder {
        var ordered: Boolean = true
            private set
        var maxPacketLifeTime: Int = -1
            private set
        var maxRetransmits: Int = -1
            private set

        fun build(): DataTrackOptions {
            return DataTrackOptions(this)
        }

        /**
         * Each setter returns the builder so calls chain; for example
         * Builder().setOrdered(false).setMaxRetransmits(3).build() gives isOrdered false,
         * maxRetransmits 3, maxPacketLifeTime -1.
         */
        fun setMaxPacketLifeTime(maxPacketLifeTime: Int): Builder {
            this.maxPacketLifeTime = maxPacketLifeTime
            return this
        }

        fun setMaxRetransmits(maxRetransmits: Int): Builder {
            this.maxRetransmits = maxRetransmits
            return this
        }

        fun setOrdered(ordered: Boolean): Builder {
            this.ordered = ordered
            return this
        }
    }
}
