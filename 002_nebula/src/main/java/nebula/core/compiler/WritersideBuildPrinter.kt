/*
 * Turns build progress and problem reports into console output through OutputBuilder. Compiled and
 * failed article notices are each printed as one line. A problem list is gathered into a list of
 * output lines and printed in a single buildAndPrint call: a header first, then one entry per
 * problem, ordered by the key's unique name. Problem locations become clickable links that open
 * the file at the location's start line and column.
 */
package nebula.core.compiler

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import nebula.util.i18n.NebulaBundle

class WritersideBuildPrinter(private val outputBuilder: OutputBuilder) : BuildPrinter {

    override fun println(text: String) {
        outputBuilder.println(text)
    }

    override fun printArticleCompiled(articleId: String, targetHtmlFileName: String?) {
        outputBuilder.println(firstLineArticle(articleId, targetHtmlFileName))
    }

    override fun printArticleFailed(articleId: String, targetHtmlFileName: String?) {
        outputBuilder.println(firstLineFailedArticle(articleId, targetHtmlFileName))
    }

    override fun printListOfProblems(filename: String, problemsList: List<RuntimeProblem>) {
        // Lines are collected here so the whole report reaches buildAndPrint together.
        val outLines = mutableListOf<OutputBuilder.OutputLine>()
        outputBuilder.addTextNewLine(outLines, firstLineProblems(filename))
        addSortedProblemsToOutputBuilder(outLines, problemsList)
        outputBuilder.buildAndPrint(outLines)
    }

    private fun addSortedProblemsToOutputBuilder(outLines: MutableList<OutputBuilder.OutputLine>, problemsList: List<RuntimeProblem>) {
        // sortedBy returns a new list, so the caller's list keeps its order; the output is ordered
        // by key name whatever the input order.
        problemsList.sortedBy { it.key.uniqueName() }
            .forEach { addProblem(outputBuilder, outLines, it) }
    }

    private fun firstLineArticle(articleId: String, targetHtmlFileName: String?): String {
        return if (targetHtmlFileName != null)
            NebulaBundle.message("build.compile.article.to", articleId, targetHtmlFileName)
        else
            NebulaBundle.message("build.compile.article", articleId)
    }

    private fun firstLineFailedArticle(articleId: String, targetHtmlFileName: String?): String {
        return if (targetHtmlFileName != null)
            NebulaBundle.message("build.compile.article.failed.to", articleId, targetHtmlFileName)
        else
            NebulaBundle.message("build.compile.article.failed", articleId)
    }

    private fun firstLineProblems(filename: String) =
        NebulaBundle.message("build.compile.problems.header", filename)

    private fun addProblem(outputBuilder: OutputBuilder, outLines: MutableList<OutputBuilder.OutputLine>, problem: RuntimeProblem) {
        val colour = colour(problem)
        val keyDescriptionString = NebulaBundle.message("build.compile.problems.key.and.description", problem.key, problem.key.description)

        // With no primary locations, the entry is a single full line. Otherwise the text, the
        // links and a closing newline together form the line.
        if (problem.primaryLocations.isEmpty()) {
            outputBuilder.addTextNewLine(outLines, "\t" + keyDescriptionString, colour)
            return
        }

        // A description that already ends with a period uses the ...key.description.In message;
        // any other uses ...key.description.in.
        val keyDescriptionIn =
            if (keyDescriptionString.endsWith("."))
                NebulaBundle.message("build.compile.problems.key.description.In", keyDescriptionString)
            else
                NebulaBundle.message("build.compile.problems.key.description.in", keyDescriptionString)
        outputBuilder.addText(outLines, "\t" + keyDescriptionIn + " ", colour)
        addProblemPrimaryLocationsLinks(outputBuilder, outLines, problem)
        outputBuilder.addNewLine(outLines)
    }

    private fun addProblemPrimaryLocationsLinks(outputBuilder: OutputBuilder, outLines: MutableList<OutputBuilder.OutputLine>, problem: RuntimeProblem) {
        // Locations within a chain are joined by " -> " and chains by ", ", so chains [[a, b],
        // [c]] print as "a -> b, c". hasNext is checked after each item, so no separator trails
        // the last one.
        val chainsIterator = problem.locationChains.iterator()
        chainsIterator.forEach { chain ->
            val locationsIterator = chain.iterator()
            locationsIterator.forEach { location ->
                outputBuilder.addLink(outLines, location.toDisplayString()) { project ->
                    location.getPsiFile()?.virtualFile?.let {
                        OpenFileDescriptor(
                            project,
                            it,
                            location.startLineColumn.line,
                            location.startLineColumn.column
                        ).navigate(true)
                    }
                }
                if (locationsIterator.hasNext()) {
                    outputBuilder.addText(outLines, " -> ")
                }
            }
            if (chainsIterator.hasNext()) {
                outputBuilder.addText(outLines, ", ")
            }
        }
    }

    /**
     * Only ERROR severity uses error colouring; every other level prints as info output.
     */
    private fun colour(problem: RuntimeProblem) =
        if (problem.severityLevel == ProblemId.SeverityLevel.ERROR) ConsoleViewContentType.ERROR_OUTPUT else ConsoleViewContentType.LOG_INFO_OUTPUT
}
