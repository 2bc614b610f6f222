/*
 * Bridges a file flow into LiveData: each collected file is wrapped in an Event and emitted
 * through the held LiveDataScope.
 */
package app.connectivity

import androidx.lifecycle.LiveDataScope
import common.Event
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class FetchLogFileContinuation(
    private val liveDataScope: LiveDataScope<Event<File>>
) : FlowCollector<File> {
    override suspend fun emit(file: File) {
        liveDataScope.emit(Event(file))
    }
}
