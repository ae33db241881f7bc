/*
 * Renders compiler runtime problems and plain errors as HTML for the preview log panel, styled by
 * STYLESHEET. Problems are grouped by key and severity, then by description, then by message, with
 * each level sorted, so the output order does not depend on input order. Each location becomes a
 * link whose href is the location's uniqueId. findPreviewProblemsIcon maps the icon paths written
 * into the markup back to platform icons.
 */
package stardust.ui.instantPreview

import com.intellij.icons.AllIcons
import com.intellij.internal.statistic.eventLog.util.StringUtil
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.model.ModelElementLocation
import javax.swing.Icon

internal fun PreviewLogPanel.printError(error: String) {
  appendHtml(buildString {
    printTextWithSeverity(ProblemId.SeverityLevel.ERROR, error)
  })
}

internal fun PreviewLogPanel.printProblems(problems: List<RuntimeProblem>, currentFileName: String?) {
  // Every location of every chain is registered before the HTML is appended, so each link that
  // convertToLink emits carries a uniqueId the panel has already been given.
  problems.asSequence().flatMap { it.locationChains.flatten() }.forEach(::registerHyperlink)
  appendHtml(buildString {
    printProblems(problems, currentFileName)
  })
}

internal fun StringBuilder.printProblems(problems: List<RuntimeProblem>, currentFileName: String?) {
  // Problems sharing key and severity are printed together, and the ProblemKey comparator decides
  // the order of these groups.
  problems.groupBy { ProblemKey(it.key, it.severityLevel) }.toSortedMap(ProblemKey.comparator).forEach { (key, problems) ->
    printProblemsForKey(key, problems, currentFileName)
  }
}

private fun StringBuilder.printProblemsForKey(key: ProblemKey, problems: List<RuntimeProblem>, currentFileName: String?) {
  // Within a key, each distinct description gets one heading, formatted as id: description,
  // followed by its list of messages.
  problems.groupBy { it.key.description }.toSortedMap().forEach { (descr, problems) ->
    printTextWithSeverity(key.severity, "${key.id}: $descr")
    printProblemsList(key, problems, currentFileName)
  }
}

private fun StringBuilder.printProblemsList(key: ProblemKey, problems: List<RuntimeProblem>, currentFileName: String?) {
  if (problems.isEmpty()) return
  appendLine("""<div class="list"><ul type="circle">""")
  // Problems with the same message collapse into one bullet whose location chains are
  // concatenated; for example, two problems with message X and one chain each yield a single item
  // with two chains.
  problems.groupBy { it.message }.toSortedMap().mapValues { (_, problems) ->
    problems.flatMap(RuntimeProblem::locationChains)
  }.forEach { (message, locationChains) ->
    printDetailsAndNavigation(message, locationChains, currentFileName)
  }
  appendLine("</ul></div>")
}

private fun RuntimeProblem.problemDescription() = listOfNotNull(key.description, message.takeIf { it.isNotEmpty() }).joinToString(": ")

private const val ICON_ERROR = "general/error.svg"
private const val ICON_WARNING = "general/warning.svg"

/**
 * The error and warning classes match the paragraphs from printTextWithSeverity, and div.list
 * matches the wrapper from printProblemsList.
 */
@JvmField
val STYLESHEET = """
body {
    padding: 2px 5px;
    font: 13pt 'JetBrains Mono', monospace;
}
icon, img {
    padding-right: 20px;
}
div.list {
    margin-left: 20px; 
}
.error, .warning, .message {
    margin-top: 3px;
}
.message {
    margin-bottom: 10px;
}
.error {
    font-weight: bold;
}
.warning {
    font-style: italic;
}""".trimIndent()

private fun StringBuilder.printTextWithSeverity(severity: ProblemId.SeverityLevel, text: String) {
  // Escaping happens here, so callers pass raw text.
  val sanitizedText = ArticleRenderUtils.escapeHtml(text)

  // INFORMATION is shown with the warning class and icon; the when is an expression whose result
  // is appended, so it must cover every severity.
  when (severity) {
    ProblemId.SeverityLevel.INFORMATION ->
      """<p class="warning"><icon src="$ICON_WARNING"/>&nbsp;$sanitizedText</p>"""
    ProblemId.SeverityLevel.ERROR ->
      """<p class="error"><icon src="$ICON_ERROR"/>&nbsp;$sanitizedText</p>"""
  }.let(::appendLine)
}

private fun StringBuilder.appendLine(line: String) {
  append(line)
  append('\n')
}

internal fun StringBuilder.printDetailsAndNavigation(
  detailsMessage: String,
  locationChains: List<List<ModelElementLocation>>,
  currentFileName: String?,
) {
  // The prefix is dropped for an empty message and for a message that is just two double quotes.
  val message = if (!StringUtil.isEmpty(detailsMessage) && detailsMessage != "\"\"") {
    ArticleRenderUtils.escapeHtml("$detailsMessage: ")
  } else {
    ""
  }
  // Chains are ordered by the last location's line and column, then by the first location's file,
  // line and column; chains are comma-separated and locations inside a chain are joined by ->,
  // e.g. <li>msg: a -> b, c</li>.
  locationChains.sortedWith(
    compareBy<List<ModelElementLocation>>(
      { it.last().startLineColumn.line },
      { it.last().startLineColumn.column },
      { it.first().fileName },
      { it.first().startLineColumn.line },
      { it.first().startLineColumn.column },

      ),
  ).joinToString(prefix = "<li>$message", postfix = "</li>", separator = ", ") { chain ->
    chain.joinToString(separator = " -> ") { it.convertToLink(currentFileName) }
  }.let(::appendLine)
}

private fun ModelElementLocation.convertToLink(currentFileName: String?): String {
  // The file name is shown only when the location's file differs from currentFileName, which
  // includes every location when currentFileName is null.
  val description = if (fileName != currentFileName)
    toDisplayString()
  else
    toDisplayStringWithoutFileName()
  return """<a href="$uniqueId">$description</a>"""
}

/**
 * Returns null for any src other than the two icon paths written by printTextWithSeverity.
 */
internal fun findPreviewProblemsIcon(src: String): Icon? {
  return when (src) {
    ICON_ERROR -> AllIcons.General.Error
    ICON_WARNING -> AllIcons.General.Warning
    else -> null
  }
}
