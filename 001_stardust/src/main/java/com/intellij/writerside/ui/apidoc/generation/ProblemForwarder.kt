package com.intellij.writerside.ui.apidoc.generation

import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.RuntimeProblem

/**
 * Reference to [ProblemHolder.addProblem] bound to the given receiver
 */
internal class ProblemForwarder(private val receiver: Any) : (RuntimeProblem) -> Unit {
    /**
     * Throws ClassCastException when the receiver is not a ProblemHolder, on each invocation
     * rather than at construction.
     */
    override fun invoke(problem: RuntimeProblem) {
        (receiver as ProblemHolder).addProblem(problem)
    }
}
