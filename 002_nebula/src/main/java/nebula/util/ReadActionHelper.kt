/*
 * Runs a computation inside a SlowOperations known-issue scope and returns its value; use closes
 * the scope even if compute throws.
 */
package nebula.util

import com.intellij.openapi.util.Computable
import com.intellij.util.SlowOperations

class ReadActionHelper {
    companion object {
        @JvmStatic
        fun <T> wrapperSlowOperationKnownIssue(compute: Computable<T>): T {
            SlowOperations.knownIssue("WRS-3678").use {
                return compute.compute()
            }
        }
    }
}
