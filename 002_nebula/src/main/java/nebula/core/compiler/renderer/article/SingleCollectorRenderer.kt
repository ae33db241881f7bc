/*
 * Wraps a single BuildDataCollector in an AbstractRenderer, creating it from the supplied factory
 * and registering it at construction.
 */
package nebula.core.compiler.renderer.article

import com.intellij.openapi.util.Key

import nebula.core.compiler.GenerationInput
import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.config.product.ProductProfile
import nebula.util.startup.StarterStopper

class SingleCollectorRenderer<R, T : BuildDataCollector<R>>(
        product: ProductProfile,
        generationInput: GenerationInput,
        problemHolder: ProblemHolder?,
        override val startStopOptions: StarterStopper.StartStopOptions,
        private val collectorProvider: (AbstractRenderer) -> T
) : AbstractRenderer(product, generationInput, problemHolder) {

    val collector by lazy { collectorProvider(this) }

    /**
     * Reading collector here forces the lazy value during construction, so collectorProvider
     * receives this renderer before the init block calls addCollector.
     */
    val collectorKey: Key<R> = collector.collectorKey

    init {
        addCollector(collector)
    }
}
