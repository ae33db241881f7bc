/*
 * Converts Markdown descriptions into strings for the API docs. buildHtmlDescription parses with
 * one shared flexmark parser, renders HTML and passes the trimmed output through stripPs.
 * buildXmlDescription uses the Markdown-to-XML transform with random IDs and drops trailing
 * newlines.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.intellij.writerside.nebula.markdown.transformPieceOfMarkdownToMultiRootXml
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import java.io.StringWriter

import nebula.core.model.IdGenerator

// Unwraps a single enclosing paragraph; text with several paragraphs is kept as is
fun stripPs(str: String): String {
    val psTagStart = "<p>"
    val psTagEnd = "</p>"

    return if (str.startsWith(psTagStart) && str.endsWith(psTagEnd)) {
        var strippedValue = str.substring(
            psTagStart.length,
            str.length - psTagEnd.length
        )

        // For "<p>a</p><p>b</p>" the inner part "a</p><p>b" still holds paragraph tags, so the
        // original string is returned.
        if (Regex("${Regex.escape(psTagStart)}|${Regex.escape(psTagEnd)}").containsMatchIn(strippedValue)) {
            strippedValue = str
        }

        strippedValue
    } else {
        str
    }
}

private val MD_PARSER = Parser.builder().build()

fun buildHtmlDescription(mdDescription: String): String {
    val tree = MD_PARSER.parse(mdDescription)
    val output = StringWriter()
    HtmlRenderer.builder().build().render(tree, output)

    // Trimming first removes surrounding whitespace from the rendered HTML, so a closing "</p>"
    // sits at the very end where stripPs checks for it.
    return stripPs(
        output
            .toString()
            .trim()
    )
}

fun buildXmlDescription(mdDescription: String): String =
    transformPieceOfMarkdownToMultiRootXml(mdDescription, IdGenerator.Random)
        .trimEnd('\n')
