/*
 * Three ways to run a computation under the application read lock and return its result: one also
 * wraps the lock in the slow-operation known-issue scope, one is plain, and one first asserts it
 * is off the dispatch thread.
 */
package nebula.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable

fun <T> readActionIfNeeded(compute: Computable<T>): T {
    val application = ApplicationManager.getApplication()
    return ReadActionHelper.wrapperSlowOperationKnownIssue {
        application.runReadAction(compute)
    }
}

fun <T> fastReadActionIfNeeded(compute: Computable<T>): T {
    val application = ApplicationManager.getApplication()
    return application.runReadAction(compute)
}

fun <T> nonEdtReadActionIfNeeded(compute: Computable<T>): T {
    val application = ApplicationManager.getApplication()
    // Fails here, before the read lock is taken, when called on the dispatch thread.
    application.assertIsNonDispatchThread()

    return application.runReadAction(compute)
}
