/*
 * Makes the generic conversion available on a Markdown list under the caret.
 */
package com.intellij.writerside.intentions.md2sml

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownList
import stardust.util.StardustBundle

class MdToXmlListIntention : ConvertPsiElementIntention(
    StardustBundle.message("intention.name.md2sml.list"), { it is MarkdownList }
)
