package com.intellij.writerside.nebula.markdown

import com.vladsch.flexmark.util.ast.Node

fun Node.isCompleteTag(tag: String): Boolean {
  val text = this.normalizedText()
  return text.startsLikeXmlTag(tag) && text.endsLikeXmlTag(tag)
}

/** In opposite to a complete tag, this only matches if the entire tag is put into its own node. */
fun Node.isSeparateTagOpening(tag: String): Boolean {
  val text = this.normalizedText()
  // The first '>' must be the last character, so the node holds only the opening tag.
  return text.startsLikeXmlTag(tag) && text.indexOf(">") == text.length - 1
}

/** Checks if the entire node content is the tag closing. */
fun Node.isSeparateTagClosing(tag: String) = "</$tag>" == this.normalizedText()

private fun Node.normalizedText() = this.chars.normalizeEOL().trim()

private fun String.startsLikeXmlTag(tag: String): Boolean {
  val opening = "<$tag"
  // The character after the name must be whitespace or '>', so tag "a" does not match "<abbr".
  return startsWith(opening) && this != opening && (this[opening.length].isWhitespace() || this[opening.length] == '>')
}

private fun String.endsLikeXmlTag(tag: String): Boolean {
  val fullClosing = "</$tag>"
  return when {
    // The closing must occur only once, at the end, so two sibling tags in one node are rejected.
    this.endsWith(fullClosing) -> indexOf(fullClosing) == length - fullClosing.length
    // For "<tag ... />", any other '<' after the first character means nested markup, which is
    // rejected.
    this.endsWith("/>") -> !substring(1).contains("<")
    else -> false
  }
}
