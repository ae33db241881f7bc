package com.intellij.writerside.llm

import com.vladsch.flexmark.ast.HtmlInline

/**
 * Filter function to check if a node is an HtmlInline.
 */
class OpenCloseTagHtmlInlineFilter : (Any?) -> Boolean {
  /**
   * Returns false for null, so a filter using this predicate drops nulls as well as nodes of any
   * other type.
   */
  override fun invoke(it: Any?): Boolean = it is HtmlInline

  /**
   * The class holds no state, so one shared instance serves every call.
   */
  companion object {
    @JvmField
    val INSTANCE = OpenCloseTagHtmlInlineFilter()
  }
}
