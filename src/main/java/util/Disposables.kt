package util

/**
 * What an owner releases together when it goes away (the SFU call view model, in onCleared).
 * add() hands one over, and dispose() closes everything held, once.
 */
class Disposables {
    private val disposables = mutableListOf<AutoCloseable>()

    fun add(disposable: AutoCloseable) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.forEach { it.close() }
        disposables.clear()
    }
}
