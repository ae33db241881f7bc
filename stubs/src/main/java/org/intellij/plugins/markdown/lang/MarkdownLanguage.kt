// Stand-in for the Markdown plug-in's MarkdownLanguage: the Markdown language.
package org.intellij.plugins.markdown.lang

import com.intellij.lang.Language

object MarkdownLanguage : Language("Markdown", "text/markdown", "text/x-markdown") {
  /** The language itself, for callers that write MarkdownLanguage.INSTANCE. */
  val INSTANCE: MarkdownLanguage
    get() = this

  override fun getDisplayName(): String = "Markdown"
}
