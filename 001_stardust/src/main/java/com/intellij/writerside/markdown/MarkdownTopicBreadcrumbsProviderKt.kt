/*
 * Maps ATX header element types to their level, 1 through 6. Every other element gets -1, so
 * callers test for a positive level.
 */
@file:JvmName("MarkdownTopicBreadcrumbsProviderKt")

package com.intellij.writerside.markdown

import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import org.intellij.plugins.markdown.lang.MarkdownElementTypes

internal fun PsiElement.getMarkdownHeaderLevel(): Int = when (elementType) {
  MarkdownElementTypes.ATX_1 -> 1
  MarkdownElementTypes.ATX_2 -> 2
  MarkdownElementTypes.ATX_3 -> 3
  MarkdownElementTypes.ATX_4 -> 4
  MarkdownElementTypes.ATX_5 -> 5
  MarkdownElementTypes.ATX_6 -> 6
  else -> -1
}
