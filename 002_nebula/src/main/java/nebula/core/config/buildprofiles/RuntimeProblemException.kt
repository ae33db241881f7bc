/*
 * Unchecked exception that carries a RuntimeProblem and includes it in its message.
 */
package nebula.core.config.buildprofiles

import nebula.core.compiler.RuntimeProblem

internal class RuntimeProblemException(val problem: RuntimeProblem) : RuntimeException("Problem: $problem")
