package model

/**
 * One publisher listed in a videoroom "joined" reply: its feed id, display text, codecs and
 * whether it is talking.
 */
data class PublisherInfo(
    val publisherId: String,
    val display: String,
    val audioCodec: String,
    val videoCodec: String,
    val isTalking: Boolean
)
