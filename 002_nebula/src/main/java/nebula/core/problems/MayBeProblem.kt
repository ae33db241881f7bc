/*
 * Carries an optional value together with the problems found while producing it, so steps can be
 * chained without throwing. Factories and extension helpers build instances, and map, flatMap and
 * applyCheck pass the value forward while keeping the errors gathered so far. unwrapErrors,
 * unwrapAll and allOf hand the errors to a consumer and yield the bare value.
 */
package nebula.core.problems

import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelTagElement
import java.util.function.Consumer

data class MayBeProblem<T> private constructor(val result: T?, val errors: List<RuntimeProblem>) {
    fun applyCheck(check: (T) -> RuntimeProblem?): MayBeProblem<T> {
        // A check runs only on a present value with no earlier errors, so one failure does not set
        // off follow-on problems.
        if (result == null || errors.isNotEmpty()) return this

        val problem = check(result)
        return problem?.let {
            MayBeProblem(result, errors + it)
        } ?: this
    }

    fun <R> map(mapping: (T) -> R?) = MayBeProblem(result?.let(mapping), errors)
    /**
     * Errors from both stages are joined; a null value or a null mapping result gives a null
     * result that still keeps the earlier errors.
     */
    fun <R> flatMap(mapping: (T) -> MayBeProblem<out R?>?): MayBeProblem<R> {
        if (result != null) {
            val flatMap = mapping(result)
            if (flatMap != null) {
                return MayBeProblem(flatMap.result, errors + flatMap.errors)
            }
        }
        return MayBeProblem<R>(null, errors)
    }

    fun unwrapErrors(errorConsumer: Consumer<RuntimeProblem>): T? {
        errors.forEach(errorConsumer::accept)
        return result
    }

    companion object {
        @JvmStatic
        fun <T> result(result: T, vararg errors: RuntimeProblem) =
            MayBeProblem(result, listOf(*errors))

        @JvmStatic
        fun <T> result(result: T?, errors: List<RuntimeProblem>) =
            MayBeProblem(result, errors)

        @JvmStatic
        fun <T> result(result: T?, problemHolder: ProblemHolder) =
            MayBeProblem(result, problemHolder.problemsList)

        @JvmStatic
        fun <T> error(error: RuntimeProblem, vararg errors: RuntimeProblem): MayBeProblem<T> =
            error<T>(listOf(error, *errors))

        @JvmStatic
        fun <T> error(errors: List<RuntimeProblem>): MayBeProblem<T> =
            MayBeProblem(null, errors)

        @JvmStatic
        fun <T> empty(): MayBeProblem<T> =
            MayBeProblem<T>(null, emptyList())
    }
}

fun <T> T.asMayBeResult(): MayBeProblem<T> =
    MayBeProblem.result(this)

fun <T> List<RuntimeProblem>.asMayBeError(): MayBeProblem<T> =
    MayBeProblem.error(this)

fun <T> RuntimeProblem.asMayBeError(): MayBeProblem<T> =
    MayBeProblem.error(this)

fun <T, R> MayBeProblem<T>.asMayBeError() =
    MayBeProblem.error<R>(errors)

@Deprecated(
    "This is the old way of reporting errors, all callers of this method should be eliminated",
    ReplaceWith("TODO()")
)
fun MayBeProblem<*>.saveErrorInHost(host: ModelTagElement) {
    errors.forEach(host::addError)
}

fun <T> MayBeProblem<T>?.withUnwrappedErrors(errorConsumer: Consumer<RuntimeProblem>): MayBeProblem<T>? {
    // The same instance is returned with its errors still attached, so unwrapping it again reports
    // them a second time.
    this?.unwrapErrors(errorConsumer)
    return this
}

fun <T> Iterable<MayBeProblem<T>>.unwrapAll(problemHandler: (RuntimeProblem) -> Unit) =
    mapNotNull { it.unwrapErrors(problemHandler) }

fun <T> List<MayBeProblem<T>>.allOf(): MayBeProblem<List<T>> {
    val problems = mutableListOf<RuntimeProblem>()
    val values = map { item ->
        item.unwrapErrors { problems.add(it) }
    }.filterNotNull()

    // A partial success keeps its values: the results 1 and a null result with problem p give the
    // value [1] with error p. An error comes back only when no values survive and problems exist.
    return when {
        values.isNotEmpty() -> MayBeProblem.result(values, problems)
        isNotEmpty() && problems.isEmpty() -> MayBeProblem.empty()
        else -> MayBeProblem.error(problems.first(), *problems.drop(1).toTypedArray())
    }
}

/**
 * A null receiver or a null value falls back to default, while any errors are kept.
 */
fun <T : Any> MayBeProblem<T>?.recoverWith(default: T) =
    MayBeProblem.result(result = this?.result ?: default, errors = this?.errors ?: emptyList())
