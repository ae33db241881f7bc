/*
 * Runs a build-group compilation on a pooled thread while showing it to the IDE run machinery as a
 * process handler over a GenerationProcess. startNotify first submits the compile and then lets
 * the base class start reading the process output. That output is split into lines and reported as
 * stdout. The compile's outcome always completes compilationResultsPromise: either the compiler's
 * results or a fallback result if anything throws. This means code waiting on the promise is
 * released even when compilation fails.
 */
package com.intellij.writerside.run

import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader
import com.intellij.writerside.nebula.project.buildgroups.BuildGroupsOwner

import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

import nebula.core.compiler.GroupCompiler
import nebula.core.compiler.OutputBuilderConsole
import nebula.core.compiler.WritersideBuildPrinter
import nebula.core.compiler.report.FinishedCompilationResults
import nebula.core.compiler.report.MinimalCompilationResults
import nebula.util.startup.StarterStopper

internal class MultiProductCompilerProcessHandler(
    buildGroup: BuildGroupsOwner.Group,
    private val project: Project,
    process: GenerationProcess,
    displayCommand: String,
    private val console: ConsoleView,
    private val starter: StarterStopper,
    private val targetGenerationFolder: Path,
    private val compilationResultsPromise: CompletableFuture<MinimalCompilationResults>
) : BaseOSProcessHandler(process, displayCommand, StandardCharsets.UTF_8), Disposable {
    /**
     * A null value here is treated as disposed when the compile starts and ends in the fallback
     * result.
     */
    private val buildGroupRef = Ref.create(buildGroup)

    override fun startNotify() {
        ApplicationManager.getApplication().executeOnPooledThread {
            // Build messages go straight to the console through this printer, not through the
            // process pipe.
            val printer = WritersideBuildPrinter(OutputBuilderConsole(console))

            val curBuildGroup = buildGroupRef.get()

            try {
                if (curBuildGroup == null)
                    error("Already disposed")

                val results: MinimalCompilationResults = GroupCompiler(starter).compileGroup(
                    targetGenerationFolder, curBuildGroup, project, starter, printer
                )

                compilationResultsPromise.complete(results)
            } catch (e: Exception) {
                printer.println(e.message ?: "Unknown error")

                compilationResultsPromise.complete(
                    FinishedCompilationResults(
                        curBuildGroup?.name ?: "unknown",
                        starter.options,
                        false,
                        1
                    )
                )
            }
        }

        // The compile is submitted before the base class starts its output readers, so the two run
        // at the same time.
        super.startNotify()
    }

    override fun dispose() {

    }

    override fun processHasSeparateErrorStream(): Boolean = false

    /**
     * Blocking reads wait on the pipe instead of polling it.
     */
    override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.BLOCKING

    /**
     * Output reader tasks run on the shared process I/O executor.
     */
    override fun executeTask(task: Runnable): Future<*> = ProcessIOExecutorService.INSTANCE.submit(task)

    override fun createOutputDataReader(): BaseDataReader {
        // Each line from the splitter is reported as STDOUT with a newline added back. The second
        // lambda argument is ignored.
        return LineReader(createProcessOutReader(), readerOptions().policy(), BufferingTextSplitter { line, z ->
            notifyTextAvailable(line + "\n", ProcessOutputTypes.STDOUT)
        }, myPresentableName)
    }
}
