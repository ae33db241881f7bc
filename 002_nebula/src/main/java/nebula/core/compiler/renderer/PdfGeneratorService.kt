/*
 * Project-level IntelliJ service that builds PdfGenerator instances bound to the coroutine scope
 * the platform injects.
 */
package nebula.core.compiler.renderer

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import nebula.core.compiler.renderer.article.PdfData
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.util.startup.PdfBuildOptions

@Service
class PdfGeneratorService(private val scope: CoroutineScope) {
    companion object {
        val instance: PdfGeneratorService get() = service<PdfGeneratorService>()
    }

    /**
     * Copies css into a new mutable list, so the additions made by classes() never change the
     * caller's list.
     */
    fun createPdfGenerator(
        pdfData: List<PdfData>,
        content: String,
        css: List<PdfCss>,
        imports: String = "",
        filename: String,
        targetDir: Path? = null,
        options: PdfBuildOptions
    ): PdfGenerator = PdfGenerator(scope, pdfData, content, css.toMutableList(), imports, filename, targetDir, options)
}
