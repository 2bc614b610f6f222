/*
 * Copies a collection into an Object array by walking its iterator, so it tolerates a collection
 * whose iterator yields more or fewer elements than size reported. A full array grows by about
 * half and a short one is trimmed. toArray always returns a new array or the shared empty one.
 * toArrayInto fills the caller's array when the reported size fits, marking the slot after the
 * last element with null, and otherwise allocates an array of the same component type.
 */
package app.reflect

import java.util.Arrays

object CollectionToArray {
    private val EMPTY = arrayOfNulls<Any?>(0)

    fun toArray(collection: Collection<*>): Array<Any?> {
        var res: Array<Any?>

        val size = collection.size
        if (size == 0) {
            // The same empty array is shared by every empty result.
            return EMPTY
        }
        val iter = collection.iterator()
        if (!iter.hasNext()) {
            return EMPTY
        }
        res = arrayOfNulls(size)
        var ctr = 0
        while (true) {
            res[ctr++] = iter.next()
            if (ctr >= res.size) {
                if (!iter.hasNext()) {
                    return res
                }
                // Growth by half: ctr 4 gives (13 ushr 1) = 6; if the multiplication overflows so
                // newCap is not above ctr, the next line falls back to Int.MAX_VALUE - 2 or
                // throws.
                val newCap = (ctr * 3 + 1).ushr(1)
                res = res.copyOf(if (newCap > ctr) newCap else if (ctr < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
            } else if (!iter.hasNext()) {
                // The iterator ended before size elements, so the unused tail is cut off.
                return res.copyOf(ctr)
            }
        }
    }

    fun toArrayInto(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        var ret: Array<Any?>
        ret = array
        val size: Int = collection.size
        if (size == 0) {
            if (ret.size > 0) {
                ret[0] = null as Any?
            }
            return ret
        }
        val iter: Iterator<Any?> = collection.iterator()
        if (!iter.hasNext()) {
            if (ret.size > 0) {
                ret[0] = null as Any?
            }
            return ret
        }
        // Using ret's component type keeps a typed array's runtime type in the result.
        var acopy = if (size <= ret.size) ret else java.lang.reflect.Array.newInstance(
            ret.javaClass.componentType,
            size
        ) as Array<Any?>
        var ctr = 0
        while (true) {
            acopy[ctr++] = iter.next()
            if (ctr >= acopy.size) {
                if (!iter.hasNext()) {
                    ret = acopy
                    break
                }
                val newCap = (ctr * 3 + 1).ushr(1)
                acopy = Arrays.copyOf(
                    acopy,
                    if (newCap > ctr) newCap else if (ctr < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError()
                )
            } else if (!iter.hasNext()) {
                if (acopy === ret) { // we can write in place
                    // The null after the last element marks where the collection's elements end in
                    // the caller's array.
                    ret[ctr] = null as Any?
                    break
                } else { // not in place, a copy is created
                    ret = Arrays.copyOf(acopy, ctr)
                    break
                }
            }
        }
        return ret
    }
}
