// Stand-in for the bundled Markdown plug-in's image data: what the insert-image dialog collects.
package org.intellij.plugins.markdown.images.editor

data class MarkdownImageData(
  val path: String,
  val width: String,
  val height: String,
  val title: String,
  val description: String,
  val shouldConvertToHtml: Boolean,
)
