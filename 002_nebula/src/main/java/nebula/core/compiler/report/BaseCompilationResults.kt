package nebula.core.compiler.report

import nebula.core.config.product.ProductProfile
import nebula.util.startup.StarterStopper

/**
 * Results and combined info that we will need for artifact generation
 */
interface BaseCompilationResults {
    /**
     * Values shared by every artifact builder that runs after compilation.
     */
    val product: ProductProfile
    val options: StarterStopper.StartStopOptions
    fun compilationFinished(): Boolean
}
