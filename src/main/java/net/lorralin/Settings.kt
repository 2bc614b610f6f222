package net.lorralin

class Settings {
    /** Bitfield of which settings have values. */
    private var set = 0
    /**
     * Valid ids are 0 to 9. Bit i of set marks values[i] as assigned.
     */
    private val values = IntArray(10)

    operator fun get(id: Int): Int {
        // Returns 0 for an id that has no value. Throws for an id outside 0 to 9.
        return values[id]
    }

    fun getHeaderTableSize(): Int {
        return if (set and (1 shl 1) != 0) values[1] else -1
    }

    fun getMaxFrameSize(): Int {
        // Falls back to 16384, the HTTP/2 default, when id 5 has no value.
        return if (set and (1 shl 5) != 0) values[5] else 16384
    }

    /**
     * Returns Int.MAX_VALUE if no maximum concurrent streams is specified.
     */
    fun getMaxConcurrentStreams(): Int {
        return if (set and (1 shl 4) != 0) values[4] else Int.MAX_VALUE
    }

    fun getInitialWindowSize(defaultValue: Int): Int {
        return if (set and (1 shl 7) != 0) values[7] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        return set and (1 shl id) != 0
    }

    fun merge(other: Settings) {
        for (i in 0 until 10) {
            // Only ids that are assigned in other are copied. Ids not set in other keep their
            // current values here.
            if (other.isSet(i)) set(i, other.get(i))
        }
    }

    operator fun set(id: Int, value: Int): Settings {
        // An out-of-range id is ignored instead of throwing.
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }

        set = set or (1 shl id)
        values[id] = value
        return this
    }

    /** Returns the number of settings that have values assigned. */
    fun size() = Integer.bitCount(set)

    companion object {
    }
}
