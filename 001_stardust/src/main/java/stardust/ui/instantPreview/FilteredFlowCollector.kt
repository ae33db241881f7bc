package stardust.ui.instantPreview

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] which only passes on [ScrollEvent]s whose [ScrollEvent.solution] isn't disposed.
 */
internal class FilteredFlowCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails with ClassCastException if T isn't a ScrollEvent; disposed solutions are
        // dropped silently and never reach downstream.
        if (!(value as ScrollEvent).solution.isDisposed) {
            downstream.emit(value)
        }
    }
}
