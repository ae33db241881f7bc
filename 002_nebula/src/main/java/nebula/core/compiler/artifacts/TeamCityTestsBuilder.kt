/*
 * Runs every problem check as JUnit tests and reports them on standard output, then reports
 * information-level checks as inspections. buildArtifact first runs one suite per problem
 * category, where each non-information ProblemId becomes a test that fails when problems were
 * recorded for it. It stores whether any test failed in thereWereTestFailures, and only then emits
 * the inspection results. Every reporter is built from the compilation options and writes to the
 * same stream.
 */
package nebula.core.compiler.artifacts

import java.io.PrintStream

import nebula.core.compiler.ArtifactBuilder
import nebula.core.compiler.GenerationProblems
import nebula.core.compiler.ProblemId
import nebula.core.compiler.ProblemTemplate
import nebula.core.compiler.ProductCompiler
import nebula.core.compiler.RuntimeProblem
import nebula.util.startup.StarterStopper

import org.junit.runner.Description
import org.junit.runner.JUnitCore
import org.junit.runner.Runner
import org.junit.runner.notification.Failure
import org.junit.runner.notification.RunNotifier

/**
 * Reports problem checks as TeamCity tests and inspections on standard output
 */
open class TeamCityTestsBuilder(
) : ArtifactBuilder {
    /**
     * The stream is captured when the builder is constructed, so a later System.setOut does not
     * redirect these reports.
     */
    private val teamCityOutput: PrintStream = java.lang.System.out
    /**
     * This is overwritten on each buildArtifact call and is true only if at least one runner in
     * some category reported a failure.
     */
    var thereWereTestFailures: Boolean = false
        protected set

    override fun buildArtifact(compilationResults: ProductCompiler.CompilationResults) {
        thereWereTestFailures = buildTeamCityTests(compilationResults)
        buildTeamCityInspections(compilationResults)
    }


    protected open fun buildTeamCityTests(compilationResults: ProductCompiler.CompilationResults): Boolean {
        var failuresFound = false
        // The set removes duplicates, so ten ids that share two category names yield just two
        // suites.
        val testCategories = ProblemTemplate.TEMPLATES.keys.mapTo(mutableSetOf()){ it.categoryName }

        val junit = JUnitCore()

        for (categoryName in testCategories) {
            // A fresh reporter is made for each category and attached to the shared JUnitCore. The
            // finally block detaches it, even if a run throws, so the next category's runs are not
            // also sent to it.
            val reporter = with(JUnitReporter) { compilationResults.options.createJUnitReporter(teamCityOutput) }
            junit.addListener(reporter)

            try {
                reporter.startSuite(categoryName)
                for (runner in createTestRunners(categoryName, compilationResults)) {
                    // Only whether a count is above zero matters, so one failing test anywhere
                    // makes the method return true.
                    val nextFailureCount = junit.run(runner).failureCount
                    if (nextFailureCount > 0) {
                        failuresFound = true
                    }
                }
                reporter.finishSuite(categoryName)
            } finally {
                junit.removeListener(reporter)
            }
        }
        return failuresFound
    }


    protected open fun buildTeamCityInspections(compilationResults: ProductCompiler.CompilationResults) {
        // This reporter is never attached to JUnit and receives only the inspection calls.
        val reporter = with(JUnitReporter) { compilationResults.options.createJUnitReporter(teamCityOutput) }
        printInfos(reporter, compilationResults)
        printWarnings(reporter, compilationResults)
    }

    /**
     * Each information-severity id is reported as passed, in the map's key order, whether or not
     * problems exist for it.
     */
    private fun printInfos(reporter: JUnitReporter, compilationResults: ProductCompiler.CompilationResults) {
        ProblemTemplate.TEMPLATES.keys
            .filter { it.defaultSeverity == ProblemId.SeverityLevel.INFORMATION }
            .forEach { reporter.inspectionPassed(it) }
    }

    /**
     * Ids are handled in toString order, and each recorded problem becomes one failed inspection.
     * An id with no problems adds nothing here.
     */
    private fun printWarnings(reporter: JUnitReporter, compilationResults: ProductCompiler.CompilationResults) {
        ProblemTemplate.TEMPLATES.keys
            .filter { it.defaultSeverity == ProblemId.SeverityLevel.INFORMATION }
            .sortedBy { it.toString() }
            .forEach { problemId ->
                val problems = compilationResults.generationProblems.problemsForId(problemId)
                printListOfProblems(reporter, problems)
            }
    }

    /**
     * Sorting by string form gives a stable test order within the suite. The lookup reads the same
     * map the keys came from, so null arises only from a null value.
     */
    private fun createTestRunners(categoryName: String, compilationResults: ProductCompiler.CompilationResults): List<Runner> =
        ProblemTemplate.TEMPLATES.keys
            .filter { it.defaultSeverity != ProblemId.SeverityLevel.INFORMATION }
            .filter { it.categoryName == categoryName }
            .sortedBy { it.toString() }
            .mapNotNull { testKey ->
                ProblemTemplate.TEMPLATES[testKey]?.let { template ->
                    MyTestRunner(
                        compilationResults.options,
                        compilationResults.generationProblems,
                        testKey,
                        template
                    )
                }
            }

    private fun printListOfProblems(reporter: JUnitReporter, problems: List<RuntimeProblem>) {
        for (next in problems) {
            reporter.inspectionFailed(next)
        }
    }

    /**
     * Each runner is a single test for one ProblemId.
     */
    private class MyTestRunner(
        private val options: StarterStopper.StartStopOptions,
        private val allProblems: GenerationProblems,
        private val testKey: ProblemId,
        private val problemTemplate: ProblemTemplate
    ) : Runner() {

        /**
         * The id string serves as the test class name, and "id: title" serves as the test name.
         */
        override fun getDescription(): Description {
            return Description.createTestDescription(
                testKey.toString(),
                String.format("%s: %s", testKey, problemTemplate.title)
            )
        }

        override fun run(runNotifier: RunNotifier) {
            val description = getDescription()
            // Suppression matches the id string. Ignored tests never start, so they cannot add to
            // the failure count.
            if (options.suppressedTests.contains(testKey.toString())) {
                runNotifier.fireTestIgnored(description)
                return
            }

            // If any problems exist, the test fails with one message per problem, joined by the
            // platform line separator.
            val problemsForTestRunner = allProblems.problemsForIdRegroupedForTests(testKey)
            runNotifier.fireTestStarted(description)
            if (problemsForTestRunner.isNotEmpty()) {
                val failure = Failure(
                    description,
                    Throwable(problemsForTestRunner.map { it.getFullMessage() }.joinToString(System.lineSeparator()))
                )
                runNotifier.fireTestFailure(failure)
            }
            // This fires for both passing and failing tests, after any failure.
            runNotifier.fireTestFinished(description)
        }
    }
}
