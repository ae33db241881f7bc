/*
 * Writes the compilation's generation problems to report files named from baseName in the target
 * directory, as HTML, JSON, or both. It prints a progress message, builds both texts from one
 * ErrorReportGenerator, and wraps each write in runCatching, so a failed HTML write still lets the
 * JSON write run. After both writes, the first failure is rethrown inside an IOException.
 */
package nebula.core.compiler.report

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import nebula.core.compiler.ArtifactBuilder
import nebula.core.compiler.ProductCompiler
import nebula.util.i18n.NebulaBundle

/**
 * Generate HTML and JSON reports of the generation problems.
 */
class ErrorReportArtifactBuilder: ArtifactBuilder {

    var outputJson: Boolean = true
    var outputHtml: Boolean = true
    var baseName: String = "report"

    @Throws(IOException::class)
    override fun buildArtifact(compilationResults: ProductCompiler.CompilationResults) {
        val targetDir = compilationResults.targetDir
        val generationProblems = compilationResults.generationProblems
        with(compilationResults) {
            options.outputStream.println(NebulaBundle.message("build.artifacts.report.produce.build.test.stats.report"))
        }
        val statisticsBuilder = ErrorReportGenerator(generationProblems, compilationResults.options)
        // A disabled format yields a successful null result, so it never counts as an error.
        val resultsHtml = if (outputHtml) runCatching {
            Files.writeString(
                targetDir.resolve(baseName + ".html"),
                statisticsBuilder.createHtmlReport(),
                StandardCharsets.UTF_8
            ) } else Result.success(null)
        val resultsJson = if (outputJson) runCatching {
            Files.writeString(
                targetDir.resolve(baseName + ".json"),
                statisticsBuilder.createJsonReport(),
                StandardCharsets.UTF_8
            ) } else Result.success(null)
        listOf(resultsHtml, resultsJson).rethrowFirstError()
    }

    @Throws(IOException::class)
    private fun List<Result<*>>.rethrowFirstError() {
        // The list order means an HTML failure wins over a JSON one; any later failure is dropped.
        firstNotNullOfOrNull { it.exceptionOrNull() }
            ?.let { e ->
            throw IOException("Error writing the report file", e)
        }
    }

}
