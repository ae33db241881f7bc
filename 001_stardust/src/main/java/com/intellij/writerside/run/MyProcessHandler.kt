/*
 * Compiles a documentation product in-process on a pooled thread when the handler starts, while
 * the handler reads the generation process's output and echoes it to the console line by line. The
 * compiler is picked once, under a read action, when the handler is constructed. When compilation
 * ends, the results are converted to FinishedCompilationResults and complete the promise shared
 * with the run's starter. The compiler reference is then cleared, and dispose clears it too.
 */
package com.intellij.writerside.run

import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Ref
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader
import com.intellij.writerside.analytics.BuildPdfUsageCollector
import com.intellij.writerside.analytics.WebArchiveUsageCollector
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import nebula.core.compiler.ArtifactBuilder
import nebula.core.compiler.OutputBuilderConsole
import nebula.core.compiler.PdfProductCompiler
import nebula.core.compiler.ProductCompiler
import nebula.core.compiler.WritersideBuildPrinter
import nebula.core.compiler.artifacts.artifactBaseName
import nebula.core.compiler.report.ErrorReportArtifactBuilder
import nebula.core.compiler.report.FinishedCompilationResults
import nebula.core.compiler.report.MinimalCompilationResults
import nebula.core.config.product.ProductProfile
import nebula.util.fastReadActionIfNeeded
import nebula.util.startup.StarterStopper

internal class MyProcessHandler(
    _product: ProductProfile,
    process: GenerationProcess,
    displayCommand: String,
    private val console: ConsoleView,
    private val starter: StarterStopper,
    private val targetGenerationFolder: Path,
    val compilationResultsPromise: CompletableFuture<MinimalCompilationResults>
) :
    BaseOSProcessHandler(process, displayCommand, StandardCharsets.UTF_8), Disposable {
    private val productRef = Ref.create<ProductProfile>(_product)
    /**
     * This runs during construction. PDF output takes precedence over the internal-mode HTML
     * report. Both of those branches log a usage event before creating their compiler, and any
     * other case gets the plain ProductCompiler.
     */
    private val compilerRef = Ref.create(fastReadActionIfNeeded {
        val product = productRef.get() ?: throw IllegalStateException("Already disposed")
        val options = starter.options
        if (options.buildPdf()) {
            BuildPdfUsageCollector.logGenerationTriggered(options.pdfBuildOptions().createOptions(product.module))
            PdfProductCompiler(starter, product)
        } else if (shouldGenerateHtmlReport()) {
            WebArchiveUsageCollector.logGenerationTriggered()
            LocalBuildProductCompiler(starter, product)
        } else {
            ProductCompiler(starter, product)
        }
    })

    /**
     * The compile is handed to a pooled thread before super.startNotify begins reading output, so
     * compilation and output reading run concurrently. This method returns without waiting for the
     * result.
     */
    override fun startNotify() {
        ApplicationManager.getApplication().executeOnPooledThread {
            try {
            val productCompilationResultsFuture =
                compilerRef.get().compile(
                    targetGenerationFolder.toString(),
                    WritersideBuildPrinter(OutputBuilderConsole(console))
                )
            // Full CompilationResults report their problem count, while any other non-null result
            // reports zero problems.
            productCompilationResultsFuture.thenApply {
                if (it is ProductCompiler.CompilationResults) {
                    compilationResultsPromise.complete(
                        FinishedCompilationResults(
                            it.product.id,
                            it.options,
                            it.compilationFinished(),
                            it.generationProblems.allProblems.size
                        )
                    )

                } else if (it != null) {
                    compilationResultsPromise.complete(FinishedCompilationResults(it.product.id, it.options, it.compilationFinished(), 0))
                } else compilationResultsPromise.completeExceptionally(IllegalStateException("No compilation results"))

            }.whenComplete { _, e ->
                compilerRef.set(null)
                if (e != null) compilationResultsPromise.completeExceptionally(e)
            }
            } catch (e: Throwable) {
                compilerRef.set(null)
                compilationResultsPromise.completeExceptionally(e)
            }
        }
        super.startNotify()
    }

    /**
     * Returning false means no separate error reader is created, so only the output stream is
     * read.
     */
    override fun processHasSeparateErrorStream(): Boolean {
        return false
    }

    override fun readerOptions(): BaseOutputReader.Options {
        // The reader blocks on the stream instead of polling it.
        return BaseOutputReader.Options.BLOCKING
    }

    /**
     * Reader tasks run on the shared process I/O executor rather than a dedicated thread.
     */
    override fun executeTask(task: Runnable): Future<*> {
        return ProcessIOExecutorService.INSTANCE.submit(task)
    }

    /**
     * Each line from the splitter gets its newline appended back and is reported as STDOUT
     * whatever the isOutput flag says, so all text reaches the console as standard output.
     */
    override fun createOutputDataReader(): BaseDataReader {
        return LineReader(createProcessOutReader(),
            this.readerOptions().policy(),
            BufferingTextSplitter { s: String, isOutput: Boolean? ->
                notifyTextAvailable(
                    "$s\n",
                    ProcessOutputTypes.STDOUT
                )
            },
            myPresentableName
        )
    }

    /**
     * Only the compiler reference is dropped. A compile already running on the pooled thread is
     * not stopped by this.
     */
    override fun dispose() {
        compilerRef.set(null)
    }

    private fun shouldGenerateHtmlReport(): Boolean {
        return ApplicationManager.getApplication().isInternal()
    }

    private class LocalBuildProductCompiler(starter: StarterStopper, product: ProductProfile) :
        ProductCompiler(starter, product) {
        /**
         * The base builders come first, followed by an error report builder that writes HTML only
         * and is named from the product id's artifact base name plus ".report".
         */
        override fun createArtifactBuilders(): MutableList<ArtifactBuilder> {
            val artifactBuilders = mutableListOf<ArtifactBuilder>()
            artifactBuilders.addAll(super.createArtifactBuilders())
            artifactBuilders.add(ErrorReportArtifactBuilder().also {
                it.outputHtml = true
                it.outputJson = false
                it.baseName = errorReportFileName
            })
            return artifactBuilders
        }

        private val errorReportFileName: String
            get() = fastReadActionIfNeeded { artifactBaseName(product.id) + ".report" }
    }
}
