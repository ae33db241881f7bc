/*
 * Converts the inline Markdown link under the caret to XML and writes it over the context's
 * selection range.
 */
package com.intellij.writerside.intentions.md2sml

import com.intellij.writerside.nebula.apidoc.resolve.stripPs
import com.intellij.writerside.nebula.markdown.transformPieceOfMarkdownToMultiRootXml
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownInlineLink
import stardust.actions.topics.ConvertMarkdownSelectionToXmlAction
import stardust.util.StardustBundle

class MdToXmlLinkIntention : ConvertPsiElementIntention(
    StardustBundle.message("intention.name.md2sml.link"),
    { it is MarkdownInlineLink }
) {

    // This replaces the default replace action with its own conversion, which always applies
    // stripPs.
    override fun invokeConvert(ctx: ConvertMarkdownSelectionToXmlAction.Context) {
        val content = ctx.selectedText
            .let { transformPieceOfMarkdownToMultiRootXml(it) }
            .replace("\r\n|\r|\n".toRegex(), "\n")
            // case with newline at the end
            .let {
                // Only one trailing newline is dropped, so "x\n\n" becomes "x\n".
                if (it.endsWith('\n')) {
                    it.substring(0, it.length - 1)
                }
                else {
                    it
                }
            }
            .let { stripPs(it) }
        ctx.document.replaceString(ctx.selectionStart, ctx.selectionEnd, content)
    }
}
