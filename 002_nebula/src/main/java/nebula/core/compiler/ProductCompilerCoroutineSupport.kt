package nebula.core.compiler

import java.util.concurrent.CompletableFuture
import java.util.function.Function
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import nebula.util.startup.StarterStopper
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/**
 * Runs the coroutine parts of a product build: rendering the articles of one partition one after
 * another, and delivering the compilation results once every partition is done.
 */
class ProductCompilerCoroutineSupport private constructor() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("ProductCompiler"))

    /**
     * Starts [process] for each item in list order, the next one only after the previous promise has
     * settled. The returned promise resolves with one entry per item: the item's result, or null
     * when its promise failed. It is rejected only when [process] itself throws.
     */
    fun <T, R> promiseAllProcessedInOrder(items: List<T>, process: Function<in T, out Promise<R>>): Promise<List<R?>> {
        val result = AsyncPromise<List<R?>>()
        scope.launch {
            try {
                val processed = ArrayList<R?>(items.size)
                for (item in items) {
                    val promise = process.apply(item)
                    // onProcessed is called on success with the value and on failure with null.
                    processed += suspendCancellableCoroutine<R?> { continuation ->
                        promise.onProcessed { continuation.resume(it) }
                    }
                }
                result.setResult(processed)
            }
            catch (e: Throwable) {
                result.setError(e)
            }
        }
        return result
    }

    /**
     * Writes the system files and runs the artifact builders through [finalizer] on an IO thread,
     * then resolves [promise] with true. A failed delivery exits the build with status -1, which
     * fails [promise] through the deliverer's [invocator].
     */
    fun scheduleCompilationResultsDelivery(
        finalizer: DeliveryFinalizer,
        promise: CompletableFuture<Boolean>,
        invocator: StarterStopper,
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                finalizer.suspendDeliverCompilationResults()
                promise.complete(true)
            }
            catch (e: Throwable) {
                invocator.options.outputStream.println("Cannot deliver the compilation results: ${e.message}")
                invocator.closeProjectAndExit(-1)
            }
        }
    }

    companion object {
        private val INSTANCE by lazy { ProductCompilerCoroutineSupport() }

        @JvmStatic
        fun getInstance(): ProductCompilerCoroutineSupport = INSTANCE
    }
}
