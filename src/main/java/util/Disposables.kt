package util

/**
 * What an owner releases together when it goes away (the SFU call view model, in onCleared).
 * dispose() closes everything held, once.
 */
class Disposables {
    private val disposables = mutableListOf<AutoCloseable>()

    fun dispose() {
        disposables.forEach { it.close() }
        disposables.clear()
    }
}
