/*
 * Builds an error report from generation problems and renders it as HTML or as indented JSON. The
 * ErrorReport is built lazily on first use and then shared by both outputs. It walks every problem
 * template, built-in or from enabled extensions, and files each one as passed, warning or error,
 * wrapping each message in a ProblemInfo. ErrorReportWithId carries one report's results under an
 * instance id, and GroupErrorReport sums the counts of several of them.
 */
package nebula.core.compiler.report

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import nebula.core.compiler.GenerationProblems
import nebula.core.compiler.ProblemId
import nebula.core.compiler.ProblemTemplate
import nebula.core.compiler.RuntimeProblem
import nebula.util.i18n.NebulaBundle
import nebula.util.startup.StarterStopper
import java.text.MessageFormat
import java.util.SortedMap
import java.util.regex.Matcher

class ErrorReportGenerator(problems: GenerationProblems, options: StarterStopper.StartStopOptions) {
  /**
   * Built once, so the HTML and JSON outputs read the same counts and maps.
   */
  private val errorReport: ErrorReport by lazy { ErrorReport(problems, options) }

  fun createHtmlReport(): String {
    return ErrorReportTemplate(this.errorReport).render()
  }

  fun createJsonReport(): String {
    val mapper = ObjectMapper()
    mapper.configure(SerializationFeature.INDENT_OUTPUT, true)
    val objectMapper = mapper

    return try {
      objectMapper.writeValueAsString(errorReport)
    }
    catch (e: JsonProcessingException) {
      // On a serialization failure this reports to stdout and returns an empty string instead of
      // throwing.
      println(NebulaBundle.message("build.artficats.report.cannot.generate.json.report"))
      e.printStackTrace()
      ""
    }
  }

  /**
   * The id joins problemId and description, then replaces each character that is not a word
   * character or hyphen. For example, "P1" and "bad path" give "P1-bad path" and then
   * "P1-bad-path".
   */
  class ProblemInfo(val problemId: String, val name: String, description: String) {
    val id: String
    val description: String

    init {
      var id = MessageFormat.format("{0}-{1}", problemId, description)
      id = id.replace("[^\\w-]".toRegex(), "-")
      this.id = id
      var descriptionFormatted = description
      // \R matches any line break, including \r\n, and quoteReplacement makes "<br/>" be inserted
      // literally.
      descriptionFormatted = descriptionFormatted.replace("\\R".toRegex(), Matcher.quoteReplacement("<br/>"))
      this.description = descriptionFormatted
    }
  }

  /**
   * Totals are plain sums over the instances, so an empty list gives zero for every count.
   */
  class GroupErrorReport(val instances: List<ErrorReportWithId>) {
    val testsErrorsCount: Int
    val testsTotal: Int
    val testsWarningsCount: Int
    val testsPassedCount: Int

    init {
      this.testsErrorsCount = instances.stream().mapToInt { obj: ErrorReportWithId -> obj.testsErrorsCount }.sum()
      this.testsTotal = instances.stream().mapToInt { obj: ErrorReportWithId -> obj.testsTotal }.sum()
      this.testsWarningsCount = instances.stream().mapToInt { obj: ErrorReportWithId -> obj.testsWarningsCount }.sum()
      this.testsPassedCount = instances.stream().mapToInt { obj: ErrorReportWithId -> obj.testsPassedCount }.sum()
    }

  }

  class ErrorReportWithId(report: ErrorReport, val instanceId: String) {
    val testsErrorsCount: Int = report.testsErrorsCount
    val testsTotal: Int = report.testsTotal
    val testsWarningsCount: Int = report.testsWarningsCount
    val testsPassedCount: Int = report.testsPassedCount
    val testsWarnings: Map<String, List<ProblemInfo>> = report.testsWarnings
    val testsErrors: Map<String, List<ProblemInfo>> = report.testsErrors
    val idsAndTitles: Map<String, String> = report.idsAndTitles
    val testsPassed: Map<String, List<ProblemInfo>> = report.testsPassed
  }


  class ErrorReport(problems: GenerationProblems, options: StarterStopper.StartStopOptions) {
    val testsErrorsCount: Int
    val testsTotal: Int
    val testsWarningsCount: Int
    val testsPassedCount: Int

    val testsWarnings: Map<String, List<ProblemInfo>>

    val testsErrors: Map<String, List<ProblemInfo>>

    val idsAndTitles: Map<String, String>

    val testsPassed: Map<String, List<ProblemInfo>>

    init {
      var testErrorsCount = 0
      var testWarningsCount = 0
      val problemTemplates = ProblemTemplate.TEMPLATES.toMutableMap()
      // Merges into a copy of ProblemTemplate.TEMPLATES, so extension templates do not stay in that
      // shared map after this report is built.
      problemTemplates.putAll(RuntimeProblem.getTemplatesFromEnabledExtensions(options))
      // Extension templates replace built-in ones with the same key, so the total counts distinct
      // template ids.
      this.testsTotal = problemTemplates.size
      this.idsAndTitles = problemTemplates.entries.associate { (k, v) ->
        k.toString() to v.title
      }

      // The sorted sets treat infos with equal problemId and description as duplicates and keep
      // only the first. Title is not compared.
      val problemInfoComparator = compareBy(ProblemInfo::problemId, ProblemInfo::description)
      val testErrorsSet: MutableSet<ProblemInfo> = sortedSetOf(problemInfoComparator)
      val testWarningsSet: MutableSet<ProblemInfo> = sortedSetOf(problemInfoComparator)
      val testsPassedSet: MutableSet<ProblemInfo> = sortedSetOf(problemInfoComparator)

      for ((id, problemTemplate) in problemTemplates) {
        val problemsForId = problems.problemsForIdRegroupedForTests(id)
        val messages = problemsForId.map { it.getFullMessage() }
        if (messages.isEmpty()) {
          // A passed template gets an empty description, so its ProblemInfo id ends in a bare
          // hyphen.
          testsPassedSet.add(ProblemInfo(id.toString(), problemTemplate.title, ""))
        }
        else {
          val infos: List<ProblemInfo> = messages.map { m -> ProblemInfo(id.toString(), problemTemplate.title, m) }

          // Informational problems are reported as warnings
          if (problemTemplate.severityLevel == ProblemId.SeverityLevel.INFORMATION) {
            testWarningsSet.addAll(infos)
            // Counts templates, not messages: a template with three messages adds three infos but
            // increments the count once.
            testWarningsCount++
          }
          else {
            testErrorsSet.addAll(infos)
            testErrorsCount++
          }
        }
      }

      this.testsErrorsCount = testErrorsCount
      this.testsWarningsCount = testWarningsCount
      // Passed count is the set size, so it can be lower than the number of passed templates when
      // two ids share the same string form.
      this.testsPassedCount = testsPassedSet.size

      this.testsErrors = this.groupAndSortProblemsById(testErrorsSet)
      this.testsWarnings = this.groupAndSortProblemsById(testWarningsSet)
      this.testsPassed = this.groupAndSortProblemsById(testsPassedSet)
    }

    private fun groupAndSortProblemsById(problemInfos: Set<ProblemInfo>): SortedMap<String, List<ProblemInfo>> {
      // groupBy keeps the set's sorted order inside each list, and toSortedMap then orders the
      // keys as strings.
      val result: Map<String, List<ProblemInfo>> = problemInfos.groupBy { it.problemId }
      return result.toSortedMap()
    }
  }
}
