package stardust.ui.instantPreview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the [ScrollEvent]s of [upstream] whose solution isn't disposed.
 */
internal class FilteredScrollEventFlow(private val upstream: Flow<ScrollEvent>) : Flow<ScrollEvent> {
    override suspend fun collect(collector: FlowCollector<ScrollEvent>) {
        // Each collection wraps the downstream collector anew, so the filter holds no state shared
        // between collectors.
        upstream.collect(FilteredFlowCollector(collector))
    }
}
