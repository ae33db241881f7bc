/*
 * Gathers one error report per compiled instance of a build group. When finish runs, it writes the
 * combined report as a JSON and/or HTML file, named from baseName, into the target folder. Every
 * processResults call must come before finish, since finish reads only what reportList holds at
 * that moment.
 */
package nebula.core.compiler

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import nebula.core.compiler.report.ErrorReportGenerator
import nebula.core.compiler.report.GroupErrorReportTemplate
import nebula.util.i18n.NebulaBundle

/**
 * Collects error reports from the entire [GroupCompiler.Group] and outputs them as
 * a list.
 *
 *
 * @param targetGenerationFolder
 *        target location of generated artifacts.
 */
class GroupArtifactBuilderReport(
	buildGroup: GroupCompiler.Group,
    val targetGenerationFolder: Path,
    var outputJson: Boolean = true,
    var outputHtml: Boolean = true,
    var baseName: String = "report",

    ) : GroupArtifactBuilder(buildGroup) {

    private val reportList: MutableList<ErrorReportGenerator.ErrorReportWithId> = mutableListOf()

    override fun processResults(results: ProductCompiler.CompilationResults, instance: GroupCompiler.Instance) {
        reportList.add(ErrorReportGenerator.ErrorReportWithId(ErrorReportGenerator.ErrorReport(
            results.generationProblems, results.options), instance.instanceId))
    }

    override fun finish() {

        val groupErrorReport = ErrorReportGenerator.GroupErrorReport(reportList)

        if(outputJson) {
           // runCatching swallows any write failure, so an I/O error leaves no file and raises
           // nothing to the caller. With baseName "report", the file is report.json.
           runCatching { Files.writeString(targetGenerationFolder.resolve("$baseName.json"),
                                           createJsonReport(groupErrorReport),
                                           StandardCharsets.UTF_8)
           }
        }

        if(outputHtml) {
            runCatching { Files.writeString(targetGenerationFolder.resolve("$baseName.html"),
                                            GroupErrorReportTemplate(groupErrorReport).render(),
                                            StandardCharsets.UTF_8)
            }
        }
    }

    private fun createJsonReport(groupErrorReport: ErrorReportGenerator.GroupErrorReport): String {

        val mapper = ObjectMapper()
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true)

        // On a serialization error, a message and stack trace are printed and an empty string is
        // returned, which the caller still writes to the JSON file.
        return try {
            mapper.writeValueAsString(groupErrorReport)
        } catch (e: JsonProcessingException) {
            println(NebulaBundle.message("build.artficats.report.cannot.generate.json.report"))
            e.printStackTrace()
            ""
        }
    }
}
