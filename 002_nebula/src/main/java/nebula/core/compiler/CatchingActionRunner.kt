package nebula.core.compiler

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [action] through [processor], which consumes any failure under [location].
 */
internal class CatchingActionRunner(
    private val processor: PayloadDeliverer.ThrowableProcessor,
    private val location: String,
    private val action: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; failures from the action go to the processor, tagged with the
     * location, instead of propagating.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        processor.runAndConsume({ action() }, location)
    }
}
