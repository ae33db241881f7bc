@file:JvmName("CollapseLinkTextIntentionKt")

package com.intellij.writerside.intentions

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownInlineLink

/**
 * Empties the link text; XML tags become self-closing and Markdown links keep empty brackets.
 */
fun setEmptyAndCollapse(element: PsiElement) {
    if (element is XmlTag) {
        // Empty text must be set first so collapseIfEmpty sees an empty tag.
        element.getValue().text = ""
        element.collapseIfEmpty()
    }

    if (element is MarkdownInlineLink) {
        // Remove the first content element (exists only if there is at least one symbol inside)
        element.linkText
            ?.contentElements
            ?.firstOrNull()
            ?.delete()
    }
}
