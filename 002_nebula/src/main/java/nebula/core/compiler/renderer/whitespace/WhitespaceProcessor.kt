/*
 * Holds an ordered list of string-rewriting steps for one text element and runs them in order,
 * feeding each step the previous output. A step returns Go to continue or Stop to end the chain
 * early. andThen changes and returns the same instance, so chains are built fluently.
 */
package nebula.core.compiler.renderer.whitespace

import java.util.function.BiFunction
import nebula.core.model.ModelTextElement

class WhitespaceProcessor(step: (ModelTextElement, String) -> StepResult) {

    private val steps = mutableListOf(step)

    sealed interface StepResult {
        val output: String
    }

    private class Go(override val output: String) : StepResult {}

    private class Stop(override val output: String) : StepResult {}

    companion object {

        fun go(v: String): StepResult {
            return Go(v)
        }

        fun stop(v: String): StepResult {
            return Stop(v)
        }
    }

    constructor(bifunc: BiFunction<ModelTextElement, String, StepResult>) : this(step = { elem, text -> bifunc.apply(elem, text) })

    fun andThen(step: (ModelTextElement, String) -> StepResult): WhitespaceProcessor {
        steps.add(step)
        return this
    }

    fun andThen(processor: WhitespaceProcessor): WhitespaceProcessor {
        // Copies the other processor's current steps; steps added to it later are not included.
        steps += processor.steps
        return this
    }

    fun process(context: ModelTextElement, textIn: String): String {
        var result: String = textIn

        for (next in steps) {
            val step = next(context, result)
            // The output is taken before the Stop check, so the text from a stopping step is the
            // final result.
            result = step.output
            when (step) {
                is Stop -> break
                else -> {
                }
            }
        }

        return result
    }

}
