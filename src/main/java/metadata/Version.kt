/*
 * Binary version type built on Kotlin's `BinaryVersion`, with a fixed current version, an empty
 * version and a reader from a stream.
 */
package metadata

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion

class Version(vararg numbers: Int) : BinaryVersion(*numbers) {
    val isCompatibleWithCurrent: Boolean
        get() = isCompatibleTo(currentVersion)

    companion object {
        @JvmField
        val currentVersion = Version(1, 0, 7)

        @JvmField
        val EMPTY = Version()

        // Reads a count followed by that many version numbers
        @Throws(IOException::class)
        fun read(stream: InputStream): Version {
            val input = DataInputStream(stream)
            // A count of 3 followed by 1, 0 and 2 gives `Version(1, 0, 2)`; a count of 0 or less
            // makes an empty range and an empty version.
            return Version(*(1..input.readInt()).map { input.readInt() }.toIntArray())
        }
    }
}
