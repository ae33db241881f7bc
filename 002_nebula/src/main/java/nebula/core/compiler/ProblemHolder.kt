/*
 * Collects runtime problems, keeping only those that pass an optional filter predicate. Because it
 * also implements Consumer, it can be handed to code that streams problems, and each problem
 * accepted there goes through the same filter. Equality and hashing depend only on the kept
 * problems, not on the filter.
 */
package nebula.core.compiler

import java.util.Objects
import java.util.function.Consumer
import nebula.core.config.product.ProductProfile
import nebula.core.problems.MayBeProblem
import nebula.util.startup.StarterStopper
import nebula.util.startup.toProblemsFilter

/**
 * This class is used for holding and collecting RuntimeProblem instances
 */
class ProblemHolder(private var problemFilter: ((RuntimeProblem) -> Boolean)? = null) :
    Consumer<RuntimeProblem> {
    private val problems: MutableList<RuntimeProblem> = mutableListOf()

    /**
     * Returns a snapshot, so problems added later do not appear in a list already handed out.
     */
    val problemsList: List<RuntimeProblem> get() = java.util.List.copyOf(problems)

    /**
     * Problems rejected by the filter never count, even if they are errors.
     */
    fun getHasErrors() = problems.any { it.severityLevel == ProblemId.SeverityLevel.ERROR }

    /**
     * The new holder reuses the same filter function but starts with no problems.
     */
    fun createEmptyHolderWithTheSameFilter(): ProblemHolder =
        ProblemHolder(problemFilter)

    fun addProblem(runtimeProblem: RuntimeProblem) {
        // With a null filter every problem is kept.
        if (problemFilter == null || problemFilter!!(runtimeProblem)) {
            problems.add(runtimeProblem)
        }
    }

    fun addProblems(problems: List<RuntimeProblem>) {
        problems.forEach(::addProblem)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ProblemHolder
        return problems == that.problems
    }

    override fun hashCode(): Int {
        return Objects.hash(problems)
    }

    override fun accept(problem: RuntimeProblem) {
        addProblem(problem)
    }

    /**
     * The caller picks T, since only the kept problems are passed to the error result.
     */
    fun <T> toMayBeProblemError(): MayBeProblem<T> {
        return MayBeProblem.error(problems)
    }

    companion object {
        @JvmStatic
        fun forStartStopOptions(startStopOptions: StarterStopper.StartStopOptions, product: ProductProfile): ProblemHolder =
            ProblemHolder(startStopOptions.toProblemsFilter(product))
    }
}
