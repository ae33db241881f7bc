/*
 * Wraps a Job as a suspending scope function that only waits for that job to finish.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class JobJoiner(
    private val job: Job
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        job.join()
    }
}
