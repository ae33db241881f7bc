/*
 * Supplies a build's start/stop options and turns the build's exit status into completion of the
 * results promise it shares with the process handler. Because CompletableFuture.complete has no
 * effect once the future is done, whichever side completes the promise first decides the result.
 */
package com.intellij.writerside.run

import com.intellij.execution.ExecutionException
import com.intellij.openapi.Disposable
import java.io.PrintStream
import java.nio.channels.Pipe
import java.util.concurrent.CompletableFuture
import nebula.core.compiler.report.MinimalCompilationResults
import nebula.util.startup.StarterStopper
import stardust.util.StardustBundle

internal class MyStarterStopper(
    private val id: String,
    private val buildGroupId: String?,
    pipe: Pipe,
    startStopOptions: (PrintStream, String?) -> StarterStopper.StartStopOptions,
    private val compilationResultsPromise: CompletableFuture<MinimalCompilationResults>
) : StarterStopper, Disposable {
    /**
     * The options and their auto-flushing PrintStream over the pipe are created only on first
     * access and then reused.
     */
    private val myOptions: StarterStopper.StartStopOptions by lazy {
        val stream = PrintStream(pipe.toBufferedOutputStream(), true)
        startStopOptions(stream, buildGroupId)
    }

    override fun dispose() {}

    override fun getOptions(): StarterStopper.StartStopOptions {
        return myOptions
    }

    override fun closeProjectAndExit(status: Int) {
        // Status 0 completes the promise with empty results, except for multi-instance builds,
        // where the promise is left untouched. Any other status fails it with an
        // ExecutionException carrying the code.
        if (status == 0) {
            if (!myOptions.isMultiInstanceBuild)
                compilationResultsPromise.complete(FinishedEmptyCompilationResults(id, myOptions))
        } else compilationResultsPromise.completeExceptionally(
            ExecutionException(StardustBundle.message("StardustRunProfileState.message.exited.with.error.code", status))
        )
    }
}
