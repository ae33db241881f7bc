/*
 * Renders a build test report as a complete HTML page from an ErrorReportGenerator.ErrorReport,
 * streaming kotlinx.html builder output into a string. render writes a summary whose links jump to
 * the errors, warnings and passed sections, then calls issues for errors and warnings before
 * listing passed tests. Test ids double as element ids, which lets summary and index links resolve
 * within the page.
 */
package nebula.core.compiler.report

import kotlinx.html.BODY
import kotlinx.html.body
import kotlinx.html.br
import kotlinx.html.code
import kotlinx.html.a
import kotlinx.html.h1
import kotlinx.html.h2
import kotlinx.html.h3
import kotlinx.html.head
import kotlinx.html.html
import kotlinx.html.id
import kotlinx.html.li
import kotlinx.html.meta
import kotlinx.html.p
import kotlinx.html.style
import kotlinx.html.title
import kotlinx.html.ul
import kotlinx.html.stream.appendHTML

class ErrorReportTemplate(private val data: ErrorReportGenerator.ErrorReport) {
    fun render(): String {
        return buildString {
            // The doctype is written as plain text ahead of the builder output.
            appendLine("<!DOCTYPE html>")
            appendHTML().html {
                head {
                    meta(charset = "utf-8")
                    title("Build results")
                }
                body {
                    h1 { +"Tests" }
                    p { +"${data.testsTotal} tests total." }
                    ul {
                        li { a("#errors") { +"${data.testsErrorsCount} errors" } }
                        li { a("#warnings") { +"${data.testsWarningsCount} warnings" } }
                        li { a("#passed") { +"${data.testsPassedCount} passed" } }
                    }

                    issues("errors", "Errors", data.testsErrorsCount, data.testsErrors, data.idsAndTitles)
                    issues("warnings", "Warnings", data.testsWarningsCount, data.testsWarnings, data.idsAndTitles)

                    h2 { id = "passed"; +"Passed" }
                    ul {
                        data.testsPassed.keys.forEach { testId ->
                            li {
                                id = testId
                                // A test with no entry in idsAndTitles shows null after the dash,
                                // since the template interpolates the nullable lookup.
                                code { +testId }
                                +" — ${data.idsAndTitles[testId]}"
                            }
                        }
                    }
                }
            }
        }
    }

    private fun BODY.issues(
        sectionId: String,
        sectionTitle: String,
        testIssuesCount: Int,
        testIssues: Map<String, List<ErrorReportGenerator.ProblemInfo>>,
        idsAndTitles: Map<String, String>
    ) {
        h2 {
            id = sectionId
            +sectionTitle
        }
        // The link index depends on the reported count, not on testIssues being empty, while the
        // detail sections below are emitted for every key regardless.
        if (testIssuesCount != 0) {
            ul {
                style = "list-style: none;"
                testIssues.keys.forEach { testId ->
                    li {
                        a(href = "#${testId}") {
                            code { +testId }
                            +" — ${idsAndTitles[testId]}"
                        }
                    }
                }
            }
        }
        testIssues.keys.forEach { testId ->
            h3 {
                id = testId
                code { +testId }
                +" — ${idsAndTitles[testId]}"
            }
            ul {
                // The suffix keeps this list's id distinct from the h3 id of the same test.
                id = "${testId}-details"
                testIssues[testId]?.forEach { testInfo ->
                    li {
                        id = testInfo.id
                        // Splitting on the literal separator and adding each piece as escaped text
                        // turns "a<br/>b" into a, a br element, then b, while any other markup
                        // stays visible text.
                        testInfo.description.split("<br/>").forEachIndexed { i, line ->
                            if (i > 0) br()
                            +line
                        }
                    }
                }
            }
        }
    }
}
