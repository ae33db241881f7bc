/*
 * Turns JUnit run events and inspection results into console output, either as plain text or as
 * TeamCity service messages. JUnitReporter is a RunListener that adds abstract hooks for suite
 * boundaries and inspection outcomes. Two private subclasses implement those hooks, and the
 * companion extension on StartStopOptions picks one of them by isOutputTestForTeamCity. Both
 * subclasses share the helpers that derive a test name from a Description and a file and line from
 * a location chain, and both write directly to out.
 */
package nebula.core.compiler.artifacts

import java.io.PrintStream

import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.util.TextUtils
import nebula.util.startup.StarterStopper

import org.junit.runner.Description
import org.junit.runner.Result
import org.junit.runner.notification.Failure
import org.junit.runner.notification.RunListener

/**
 * Pipe test results to TeamCity or to a plain stream.
 */
abstract class JUnitReporter(@JvmField val out: PrintStream) : RunListener() {

  abstract fun startSuite(suiteName: String)

  abstract fun finishSuite(suiteName: String)

  abstract fun inspectionPassed(problemId: ProblemId)

  abstract fun inspectionFailed(problem: RuntimeProblem)

  /**
   * Takes the filename and line from the last segment of a " -> " separated location chain.
   * The line defaults to "0" when the segment has no ":" part.
   */
  protected fun extractProblemLocation(location: String): ProblemLocation {
    // Only the last hop is used: "a.kt:3 -> b.kt:12:5" gives "b.kt:12:5". A string with no
    // separator is kept whole.
    val finalLocation = location.substringAfterLast(" -> ")
    // The limit of 3 sends any text after a second colon into a third piece, so "b.kt:12:5" splits
    // into b.kt, 12 and 5 and yields ProblemLocation("b.kt", "12").
    val lastFileAndLine = finalLocation.split(":", limit = 3)
    val line = lastFileAndLine.getOrNull(1) ?: "0"
    return ProblemLocation(lastFileAndLine[0], line)
  }

  protected data class ProblemLocation(val filename: String, val line: String)

  protected fun getTestName(description: Description): String {
    /**
     * A description without a method name, such as a suite or class, yields an empty name.
     */
    val methodName = description.methodName ?: return ""
    /**
     * Brackets are checked before parentheses, and the text between the first opening mark and the
     * last closing mark is kept: "test[case(1)]" gives "case(1)" and "check(x)" gives "x".
     */
    val testName = when {
      "[" in methodName -> methodName.substringAfter("[").substringBeforeLast("]")
      "(" in methodName -> methodName.substringAfter("(").substringBeforeLast(")")
      else -> methodName
    }
    return testName
  }

  /**
   * Plain-text reporter; ignores test start and finish events.
   */
  private class JUnitSimpleReporter(out: PrintStream) : JUnitReporter(out) {
    override fun startSuite(suiteName: String) {
      out.println("Checking: $suiteName started...")
    }

    override fun finishSuite(suiteName: String) {
      out.println("Checking: $suiteName finished.")
    }
    // ignore: testRunStarted, testRunFinished, testStarted, testFinished, testAssumptionFailure,

    override fun testFailure(failure: Failure) {
      val description = failure.description

      val testName = getTestName(description)
      out.println("Test failed: $testName : ${failure.message}")
    }

    override fun testIgnored(description: Description) {
      out.println("Test ignored: ${getTestName(description)}")
    }

    override fun inspectionPassed(problemId: ProblemId) {
      out.println("Inspection passed: $problemId")
    }

    override fun inspectionFailed(problem: RuntimeProblem) {
      out.println("Inspection failed: ${problem.key} : ${problem.getFullMessage()}")
      val locations = problem.mutableLocations
      // Locations are printed only when there are two or more, so a single location does not
      // appear in plain output.
      if (locations.size > 1) {
        for (location in locations) {
          val (filename, line) = extractProblemLocation(location)
          out.println("\tfile: $filename, line: $line")
        }
      }
    }
  }

  /**
   * Reports results as TeamCity service messages.
   */
  private class JUnitTeamcityReporter(out: PrintStream) : JUnitReporter(out) {

    override fun startSuite(suiteName: String) {
      out.printf("##teamcity[testSuiteStarted name='%s']%n", suiteName)
    }

    override fun finishSuite(suiteName: String) {
      out.printf("##teamcity[testSuiteFinished name='%s']%n", suiteName)
    }
    // ignore: testRunStarted, testAssumptionFailure,

    override fun testStarted(description: Description) {
      // captureStandardOutput='true' makes TeamCity attach output printed during the test to that
      // test.
      out.printf("##teamcity[testStarted name='%s' captureStandardOutput='true']%n", escapeForTeamCity(getTestName(description)))
    }

    override fun testFinished(description: Description) {
      out.printf("##teamcity[testFinished name='%s']%n", escapeForTeamCity(getTestName(description)))
    }

    override fun testFailure(failure: Failure) {
      val description = failure.description

      val name = escapeForTeamCity(getTestName(description))
      // A failure with no message gets an empty message attribute, and details is always empty
      // here.
      val message = escapeForTeamCity(failure.message ?: "")
      val details = ""
      out.printf("##teamcity[testFailed name='%s' message='%s' details='%s']%n", name, message, details)
    }

    override fun testIgnored(description: Description) {
      out.printf("##teamcity[testIgnored name='%s' message='%s']%n", escapeForTeamCity(getTestName(description)), "")
    }

    /**
     * This empty override means no message is written when the run ends.
     */
    override fun testRunFinished(result: Result) {
    }

    override fun inspectionPassed(problemId: ProblemId) {
      val description = problemId.description
      // The same text serves as both name and description, and the id itself is not escaped.
      val nameAndDescription = "$problemId — ${escapeForTeamCity(description)}"
      out.printf("##teamcity[inspectionType id='%s' name='%s' category='%s' description='%s']\n", problemId, nameAndDescription, escapeForTeamCity(problemId.categoryName), nameAndDescription)
    }

    override fun inspectionFailed(problem: RuntimeProblem) {
      // Each line break of any kind becomes <br/> before escaping, so the whole message stays on
      // one service-message line.
      val message = escapeForTeamCity(problem.getFullMessage().replace(Regex("\\R"), "<br/>"))
      val locations = problem.mutableLocations
      // One inspection message is written per location, all with the same type id and message, so
      // a problem with no locations produces no output.
      for (location in locations) {
        val (filename, line) = extractProblemLocation(location)
        out.printf("##teamcity[inspection typeId='%s' message='%s' file='%s' line='%s']\n", problem.key, message, escapeForTeamCity(filename), line)
      }
    }

    /**
     * Prefixes TeamCity's special characters with '|' so values can sit inside quoted attributes.
     * Pipes are escaped first so that the pipes added by later steps are not doubled. Each what()
     * argument is a regex pattern.
     */
    private fun escapeForTeamCity(value: String): String {
      return TextUtils.ReplaceAll
        .`in`(value)
        .what("\\|").with("||").perform()
        .what("\\n").with("|n").perform()
        .what("\\r").with("|r").perform()
        .what("\\[").with("|[").perform()
        .what("]").with("|]").perform()
        .what("\\)").with("|)").perform()
        .what("\\(").with("|(").perform()
        .what("'").with("|'").perform()
        .toString()
    }
  }

  companion object {
    @JvmStatic
    fun StarterStopper.StartStopOptions.createJUnitReporter(out: PrintStream): JUnitReporter {
      // Each call returns a new reporter on the given stream.
      return if (isOutputTestForTeamCity) {
        JUnitTeamcityReporter(out)
      } else {
        JUnitSimpleReporter(out)
      }
    }
  }
}
