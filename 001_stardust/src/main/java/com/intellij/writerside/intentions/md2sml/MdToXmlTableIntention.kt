/*
 * Makes the generic conversion available on a Markdown table under the caret.
 */
package com.intellij.writerside.intentions.md2sml

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownTable
import stardust.util.StardustBundle

class MdToXmlTableIntention : ConvertPsiElementIntention(
    StardustBundle.message("intention.name.md2sml.table"), { it is MarkdownTable }
)
