package nebula.core.compiler

/**
 * Bound reference to [GenerationProblems.addProblem].
 */
internal class ProblemAdder(private val problems: GenerationProblems) : (RuntimeProblem) -> Unit {
    /**
     * Forwards each problem unchanged to the generation problems.
     */
    override fun invoke(problem: RuntimeProblem) = problems.addProblem(problem)
}
