package app.connectivity

/** The progress of one connectivity test: not started, running, passed or failed. */
enum class TestState { NONE, TESTING, SUCCESS, FAILED }
