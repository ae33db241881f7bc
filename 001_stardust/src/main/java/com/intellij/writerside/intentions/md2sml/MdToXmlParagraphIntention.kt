/*
 * Makes the generic conversion available on a Markdown paragraph under the caret.
 */
package com.intellij.writerside.intentions.md2sml

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import stardust.util.StardustBundle

class MdToXmlParagraphIntention : ConvertPsiElementIntention(
    StardustBundle.message("intention.name.md2sml.paragraph"), { it is MarkdownParagraph }
)
