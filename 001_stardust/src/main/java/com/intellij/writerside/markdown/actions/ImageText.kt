/*
 * Builds the text that inserting or pasting an image writes into a topic: an HTML/XML img element
 * or a Markdown image. Callers may pass a path of their own in place of the one typed in the
 * dialog, e.g. the reference the media classifier works out.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.openapi.util.text.StringUtil
import org.intellij.plugins.markdown.images.editor.MarkdownImageData

/**
 * An img element with src, then alt, width, height and title when they are given, e.g.
 * `<img src="images/a.png" alt="Diagram" width="300"/>`.
 */
fun createHtmlImageText(imageData: MarkdownImageData, path: String = imageData.path): String {
  val attributes = listOf(
    "src" to path,
    "alt" to imageData.description,
    "width" to imageData.width,
    "height" to imageData.height,
    "title" to imageData.title,
  ).filter { (name, value) -> name == "src" || value.isNotBlank() }
  return attributes.joinToString(separator = " ", prefix = "<img ", postfix = "/>") { (name, value) ->
    "$name=\"${StringUtil.escapeXmlEntities(value)}\""
  }
}

/**
 * A Markdown image, e.g. `![Diagram](images/a.png "Title")`; the title part is left out when it is
 * blank.
 */
fun createMarkdownImageText(description: String, path: String, title: String = ""): String {
  val titlePart = if (title.isBlank()) "" else " \"${title.replace("\"", "\\\"")}\""
  return "![$description]($path$titlePart)"
}
