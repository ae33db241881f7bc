package nebula.core.compiler

/**
 * Bound reference to [GenerationProblems.addProblem].
 */
internal class DeliveryFinalizerWriteOfflineFaviconsAddProblemClosure(private val receiver: GenerationProblems) : (RuntimeProblem) -> Unit {
    /**
     * Forwards each problem unchanged to the receiver.
     */
    override fun invoke(problem: RuntimeProblem) = receiver.addProblem(problem)
}
