package com.intellij.writerside.ui.apidoc.generation

import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.RuntimeProblem

/**
 * Reference to [ProblemHolder.addProblem] bound to the given receiver
 */
internal class ProblemForwarder(private val receiver: ProblemHolder) : (RuntimeProblem) -> Unit {
    override fun invoke(problem: RuntimeProblem) {
        receiver.addProblem(problem)
    }
}
