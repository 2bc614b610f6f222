package app.rtc

/** Which media architecture a call runs on: a direct peer-to-peer room, or a Janus SFU meeting. */
enum class RtcArch { P2P, SFU }
