package nebula.core.compiler.renderer

import com.intellij.openapi.util.Key
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.ProblemHolder
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelBaseElement
import nebula.util.startup.StarterStopper

/** Renderer is used to combine all information for the build time data system */
interface Renderer {
    /** Process an input element to a html string */
    @Throws(Exception::class)
    fun <T : ModelBaseElement<*>> process(element: T): String

    /** Returns a collector with the given [Key], returns the provider of the collector if it is contained in this instance. */
    fun <T> getCollector(collectorKey: Key<T>): BuildDataCollector<T>?

    /** Returns a collector with the given [Class], returns the provider of the collector if it is contained in this instance. */
    fun <T : Any> getCollector(collectorKey: Class<T>): T?

    /** Returns all current problems that where registered during render process, resets the problems */
    fun getProblemsAndClear(): ProblemHolder

    /** Process a collection of input elements to a html string */
    @Throws(Exception::class)
    fun <T : ModelBaseElement<*>> process(elements: Collection<T>): String

    /** Returns the product profile of this renderer */
    fun getProductProfile(): ProductProfile

    /**
     * Input shared by the whole generation run that this renderer serves.
     */
    val generationInput: GenerationInput

    /**
     * Collects problems found during rendering; getProblemsAndClear returns them and also resets
     * the collection.
     */
    val problemHolder: ProblemHolder

    /**
     * Start and stop options that apply to this renderer.
     */
    val startStopOptions: StarterStopper.StartStopOptions
}
