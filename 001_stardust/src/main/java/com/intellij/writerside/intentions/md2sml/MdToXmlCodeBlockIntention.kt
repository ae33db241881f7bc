/*
 * Makes the generic conversion available on both indented code blocks and fenced code blocks.
 */
package com.intellij.writerside.intentions.md2sml

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeBlock
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeFence
import stardust.util.StardustBundle

class MdToXmlCodeBlockIntention : ConvertPsiElementIntention(
    StardustBundle.message("intention.name.md2sml.code-block"), { it is MarkdownCodeBlock || it is MarkdownCodeFence }
)
