/*
 * Collects problems for one host element; unless pushDeprecatedErrors is false, each problem is
 * also added to the host. errors returns a copy.
 */
package nebula.core.config.product

import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelTagElement

class LocalErrorHandler(val host: ModelTagElement, private val pushDeprecatedErrors: Boolean = true) {

    private val _errors = mutableListOf<RuntimeProblem>()
    val errors: List<RuntimeProblem> get() = _errors.toList()

    fun addError(error: RuntimeProblem) {
        if (pushDeprecatedErrors) {
            host.addError(error)
        }
        _errors += error
    }
}
