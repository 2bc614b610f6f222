package app.call2

import java.nio.ByteBuffer
import java.util.UUID
import logging.Logger

/**
 * A client unique identification is generated as an Int64 integer by the app.
 */
class ClientUid {
  private var uid: String? = null

  companion object {
    private var INSTANCE: ClientUid? = null

    private fun setInstance(instance: ClientUid?) {
      INSTANCE = instance
    }

    @Synchronized fun getInstance() : ClientUid {
      // Created lazily on first request and then reused.
      val instance = INSTANCE ?: ClientUid()
      setInstance(instance)
      return instance
    }
  }

  /**
   * Clears the old UID so that a new one is generated on the next request.
   */
  @Synchronized fun reset() {
    uid = null
  }

  @Synchronized fun getUid() : String {
    if (uid == null) {
      uid = generateUid()
    }

    Logger.debug("Current UID = $uid")
    // Non-null here because the branch above filled it under the same lock.
    return uid!!
  }

  /**
   * @return An Int64 read big-endian from the bytes of a random UUID string, encoded in base 36.
   */
  private fun generateUid() : String {
    // Only the first eight bytes of the UUID text are read; a negative long yields a leading '-'.
    val bytes = UUID.randomUUID().toString().toByteArray()
    return ByteBuffer.wrap(bytes).long.toString(36)
  }
}
