/*
 * Extracts document metadata from Markdown source text. The text is split on any line break, and
 * each trimmed, non-blank line is scanned once, in order, to collect properties from three
 * sources: frontmatter blocks, first-level headings (as a "title" property) and legacy `[//]: #
 * (key: value)` lines. Frontmatter state is a single flag that every "---" line toggles, so what a
 * line yields depends on the separators seen before it. Properties keep document order, and
 * duplicates are not merged.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.openapi.util.text.StringUtil
import org.intellij.lang.annotations.Language
import java.util.regex.Pattern

/**
 * \R matches any line-break sequence, so CRLF, LF and CR text split the same way. An empty string
 * splits into one blank line and yields no properties.
 */
private val BY_LINES = Pattern.compile("\\R")

@Language("RegExp")
private val MD_LEGACY_PROPERTY_RX = """\[//]:\s+#\s+\(([_\s./a-zA-Z\\-]+):\s+(.+?)\)""".toRegex()

private const val MD_LEGACY_PROPERTY_PREFIX = "[//]:"

private const val FRONTMATTER_SEPARATOR = "---"

@Suppress("RegExpRedundantEscape")
@Language("RegExp")
private val MD_INSTANCE_FILTER_PATTERN = """\{.*instance="((?:\\"|[^"])*)".*}""".toRegex()

fun String.computeMarkdownMetadata(): MarkdownMetadata {
  // Split into lines.
  val lines = BY_LINES.split(this)
  val properties: List<MarkdownMetaProperty> = lines.computeMarkdownMetadata()
  return MarkdownMetadata(properties)
}

fun Array<String>.computeMarkdownMetadata(): List<MarkdownMetaProperty> {
  val lines = this
  if (lines.isEmpty()) return emptyList()

  val result = ArrayList<MarkdownMetaProperty>()
  var inFrontmatter = false
  lines.forEachIndexed { idx, next ->
    val line = next.trim()
    if (line.isBlank()) {
      return@forEachIndexed
    }
    if (line == FRONTMATTER_SEPARATOR) {
      // Any "---" line toggles the mode, wherever it appears, and the separator itself yields no
      // property.
      inFrontmatter = !inFrontmatter
    }
    else if (inFrontmatter) {
      splitAsFrontmatterProperty(line)?.let {
        result.add(it)
      }
    }
    else if (isFirstLevelHeading(line)) {
      // The next line is taken untrimmed and must match the pattern in full. A heading on the last
      // line gets a null filter.
      val nextLine = lines.getOrElse(idx + 1) { "" }
      val onlyForInstance = MD_INSTANCE_FILTER_PATTERN.matchEntire(nextLine)?.groups?.get(1)?.value
      // For "# Intro" the title is "Intro"; only the text after the first '#' is kept.
      result.add(MarkdownMetaProperty.create("title", line.substringAfter("#").trim(), onlyForInstance))
    }
    else if (line.startsWith(MD_LEGACY_PROPERTY_PREFIX)) {
      val match = MD_LEGACY_PROPERTY_RX.matchEntire(line)
      if (match != null && match.groups.size == 3) {
        result.add(MarkdownMetaProperty.create(match.groups[1]!!.value, match.groups[2]!!.value, null))
      }
    }
  }
  return result
}

/**
 *
 * A frontmatter allows to extract a small piece of metadata from the content and is defined with a specific syntax like this :
 *
 * ```
 * ---
 * name: value
 * another_name: value
 * ...name can be surrounded with quotes
 * ---
 * ```
 *
 * @return found [MarkdownMetaProperty] or null if the line is blank
 */
private fun splitAsFrontmatterProperty(line: String): MarkdownMetaProperty? {
  if (line.isBlank()) return null
  // A line with no colon becomes a key equal to the whole line, with an empty value. The value
  // keeps any later colons, e.g. "time: 10:30" gives "10:30".
  val key = line.substringBefore(':')
  val value = line.substringAfter(':', "").trim()
  return MarkdownMetaProperty.create(key.unquote(), value.unquote(), null)
}

private fun isFirstLevelHeading(line: String): Boolean {
  return line.startsWith("#") && !line.startsWith("##")
}

/**
 * Strips every leading and trailing double quote; single quotes are kept.
 */
private fun String.unquote(): String = this.trimStart('"').trimEnd('"')

/**
 * 将 Markdown 文件中的圆括号转义去除，例如：
 * "\(apidoc_summary.md\)"
 * 转为
 * "(apidoc_summary.md)"
 */
internal fun String.unescapeBrackets(): String =
  StringUtil.replace(
    this,
    listOf("\\(", "\\)"),
    listOf("(", ")")
  )
