/*
 * Renders a grouped test report as one standalone HTML page with kotlinx.html. render writes a
 * doctype and an overall summary from the report's totals, then a block for each instance whose
 * counts link to its errors, warnings and passed sections further down. issues builds the error
 * and warning sections: a list of links to per-test headings, then each test's problem details.
 * Anchor ids join a section name with the instance's position, so each instance's sections get
 * their own anchors.
 */
package nebula.core.compiler.report

import kotlinx.html.*
import kotlinx.html.stream.appendHTML

class GroupErrorReportTemplate(
    private val data: ErrorReportGenerator.GroupErrorReport
) {

    fun render(): String {
        return buildString {
            // appendHTML emits only the html element, so the doctype is written by hand first.
            append("<!DOCTYPE html>\n")
            appendHTML().html {
                head {
                    meta(charset = "utf-8")
                    title("Build results")
                }
                body {
                    h1 { +"Tests" }
                    h2 { +"Overall summary" }
                    p { +"${data.testsTotal} tests total." }
                    ul {
                        li { +"${data.testsErrorsCount} errors" }
                        li { +"${data.testsWarningsCount} warnings" }
                        li { +"${data.testsPassedCount} passed" }
                    }
                    // Position, not instance ID, keys the anchors: the instance at index 1 gets
                    // "errors1", "warnings1" and "passed1".
                    data.instances.forEachIndexed { index, instance ->
                        h2 { +"Instance ID: ${instance.instanceId}" }
                        p { +"${instance.testsTotal} tests total." }
                        ul {
                            li { a(href = "#errors$index") { +"${instance.testsErrorsCount} errors" } }
                            li { a(href = "#warnings$index") { +"${instance.testsWarningsCount} warnings" } }
                            li { a(href = "#passed$index") { +"${instance.testsPassedCount} passed" } }
                        }
                        issues("errors$index", "Errors", instance.testsErrorsCount, instance.testsErrors, instance.idsAndTitles)
                        issues("warnings$index", "Warnings", instance.testsWarningsCount, instance.testsWarnings, instance.idsAndTitles)
                        h3 { id = "passed$index"; +"Passed" }
                        ul {
                            for (testId in instance.testsPassed.keys) li {
                                id = testId
                                code { +testId }
                                +" — ${instance.idsAndTitles[testId]}"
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
        idsAndTitles: Map<String, String?>
    ) {
        h3 { id = sectionId; +sectionTitle }
        // A zero count drops only the link list; the heading loop below still runs over every key
        // in testIssues.
        if (testIssuesCount != 0) {
            ul {
                style = "list-style: none;"
                for (testId in testIssues.keys) li {
                    // The target joins section id and test ID, so "errors0" and "t1" give
                    // "#errors0t1", matching the h4 id written below.
                    a(href = "#${sectionId}${testId}") { code { +testId }; +" — ${idsAndTitles[testId]}" }
                }
            }
        }
        for (testId in testIssues.keys) {
            // Anchor target for the links in the list above
            h4 { id = "${sectionId}${testId}"; code { +testId }; +" — ${idsAndTitles[testId]}" }
            ul {
                id = "$testId-details"
                testIssues[testId]?.forEach { testInfo ->
                    li {
                        // Each problem's own id becomes the list item's element id.
                        id = testInfo.id
                        +testInfo.description
                    }
                }
            }
        }
    }
}
