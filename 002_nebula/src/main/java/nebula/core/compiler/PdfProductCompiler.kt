/*
 * Compiles a product into a PDF in the background and returns a future that is completed with a
 * results object, not completed exceptionally. The TOC elements and generation input are read
 * under read actions, and a renderer and its PDF collector are built from them. Each non-library
 * article that has a root then gets its data extracted into the collector in parallel. Once all
 * extractions settle, the collected content, imports and styles are sorted and handed to the PDF
 * generator service. A flag on the results object reports whether that whole chain succeeded.
 */
package nebula.core.compiler

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.writerside.nebula.util.safeErrorLogException
import java.nio.file.Path
import java.util.Locale
import java.util.concurrent.CompletableFuture
import nebula.core.compiler.renderer.PdfGeneratorService
import nebula.core.compiler.renderer.article.PdfCollector
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.report.BaseCompilationResults
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.util.fastReadActionIfNeeded
import nebula.util.i18n.NebulaBundle
import nebula.util.readActionIfNeeded
import nebula.util.startup.ProductCompilerBase
import nebula.util.startup.StarterStopper
import org.jetbrains.concurrency.Promises

class PdfProductCompiler(
    invokedBy: StarterStopper,
    nebulaProduct: ProductProfile
) : ProductCompilerBase<BaseCompilationResults>(invokedBy, nebulaProduct) {
    override fun compile(
        targetPath: String,
        printer: BuildPrinter,
    ): CompletableFuture<BaseCompilationResults> {
        // Returned to the caller at once; doCompile completes it later on a pooled thread.
        val result = CompletableFuture<BaseCompilationResults>()
        ApplicationManager.getApplication().executeOnPooledThread {
            doCompile(result, targetPath, printer)
        }
        return result
    }

    private fun doCompile(
        promise: CompletableFuture<BaseCompilationResults>,
        targetPath: String,
        printer: BuildPrinter,
    ) {
        // Starts unfinished; set by the final handler once the PDF future settles, or by the catch
        // below if setup fails.
        val compilationResults = object : BaseCompilationResults {
            // Stays false until the final handler or the catch block sets it, so callers see an
            // unfinished result on any failure.
            private var compilationFinished = false

            fun setFinished(finished: Boolean) {
                compilationFinished = finished
            }

            override val product: ProductProfile get() = this@PdfProductCompiler.product

            override val options: StarterStopper.StartStopOptions get() = invokedBy.getOptions()

            override fun compilationFinished(): Boolean = compilationFinished
        }
        try {
        val allTocElements = fastReadActionIfNeeded { product.getAllTocElements() }
        val generationInput =
            readActionIfNeeded { GenerationInputImpl.createForProduct(product, allTocElements) }
        val articles = generationInput.articles
        val renderer = PdfRenderer(product.solution, product, generationInput, invokedBy.getOptions())
        // The cast expects the renderer to hold a PdfCollector under this key; a different type
        // throws here, and the catch below reports the build as unfinished.
        val pdfCollector = renderer.getCollector(PdfCollector.COLLECTOR_KEY) as PdfCollector

        // Collect the data of every non-library article in parallel before the PDF is generated
        val articleMap = articles
            .mapNotNull<Article, Pair<String, CompletableFuture<Unit>>> { article ->
                if (fastReadActionIfNeeded { article.isLibrary }) return@mapNotNull null
                // Articles without a root are skipped as well, so they add nothing to the PDF.
                val root = article.root ?: return@mapNotNull null
                val promise =
                    ReadAction.nonBlocking<Unit> {
                        printer.println(NebulaBundle.message("build.compile.article", article.getId()))
                        pdfCollector.extractAndStoreData(root)
                    }.submit(AppExecutorUtil.getAppExecutorService())
                // Converted so the platform promise can take part in CompletableFuture.allOf.
                val nextPromise = Promises.asCompletableFuture(promise)
                Pair(
                    article.getId(),
                    nextPromise
                )
            }
        // With no eligible articles, allOf gets an empty array and completes at once, so
        // generation still runs on empty data.
        val future = CompletableFuture.allOf(*articleMap.map { it.second }.toTypedArray())
        val pdfFuture = future.thenCompose {
        val imports = renderer.getImports()
            .sorted()
            .joinToString(separator = "\n")
        // Parallel extraction stores entries in no fixed order; sorting by index restores document
        // order, e.g. stored indices 2, 0, 1 are joined as 0, 1, 2.
        val pdfData = (renderer.getCollector(PdfCollector.COLLECTOR_KEY)?.storedData ?: emptyList())
            .sortedBy { it.index }
        val html = pdfData.map { it.content }.joinToString(separator = "")
        // For a product id of "help" this gives "pdfSourceHELP"; a null id throws inside the
        // compose step and fails pdfFuture.
        val pdfName = "pdfSource" + fastReadActionIfNeeded { product.getId()!!.uppercase(Locale.getDefault()) }
        printer.println(NebulaBundle.message("build.generating.pdf")
        )
        val promisePdf = PdfGeneratorService.instance.createPdfGenerator(
            pdfData,
            html,
            renderer.getStyles().filterNotNull().sortedBy { it.name }.toMutableList(),
            imports,
                pdfName,
            Path.of(targetPath),
                invokedBy.getOptions().pdfBuildOptions().createOptions(product.getHelpModule())
            ).promisePdfAndHtml()
            promisePdf
        }

        // handle runs on success and failure alike, turning any failure in extraction or
        // generation into finished = false.
        pdfFuture.handle { _, exception ->
            compilationResults.setFinished(exception == null)
            promise.complete(compilationResults)
        }
        } catch (e: Throwable) {
            // Covers failures that happen before the future chain exists, such as reading the TOC
            // or building the renderer.
            logger<PdfProductCompiler>().safeErrorLogException(e)
            compilationResults.setFinished(false)
            promise.complete(compilationResults)
        }
    }

}
