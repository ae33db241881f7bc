/*
 * Flags redundant link text in XML and Markdown topics. A link is reported when its text equals
 * its external URL, or, for an internal link, when its text equals the title of the topic or
 * anchored element it points to. visitElement sends `a` tags and Markdown links to handlers for
 * each format, and each handler splits on Utils.isExternalLink. The internal handlers work out a
 * topic and anchor and share getTargetTitle to resolve the title. Every report carries
 * CollapseLinkTextQuickFix and goes to the ProblemsHolder given at construction.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLink
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.util.StardustBundle
import stardust.util.Utils

internal class LinkVisitor(val holder: ProblemsHolder) : PsiElementVisitor() {
    /**
     * Runs for each visited element. Anything other than an `a` tag or a MarkdownLink is ignored.
     */
    override fun visitElement(element: PsiElement) {
        if (element is XmlTag && element.name == "a") {
            visitXmlLink(element, holder)
        }
        if (element is MarkdownLink) {
            visitMarkdownLink(element, holder)
        }
    }

    private fun visitXmlLink(xmlLink: XmlTag, holder: ProblemsHolder) {
        val hrefAttributeValue = xmlLink.getAttributeValue("href")
        if (Utils.isExternalLink(hrefAttributeValue)) {
            visitExternalXmlLink(hrefAttributeValue, xmlLink, holder)
        } else {
            visitInternalXmlLink(hrefAttributeValue, xmlLink, holder)
        }
    }

    private fun visitExternalXmlLink(url: String?, tag: XmlTag, holder: ProblemsHolder) {
        // An external XML link is reported only when the href equals the tag's text content
        // exactly.
        if (url != tag.value.text) {
            return
        }
        holder.registerProblem(tag, StardustBundle.message("inspection.content.link.text.matches.target.URL"), CollapseLinkTextQuickFix())
    }

    private fun visitInternalXmlLink(topicRef: String?, tag: XmlTag, holder: ProblemsHolder) {
        val currentFile = tag.containingFile
        // A missing href means the link targets the current file, so that file's name is used as
        // the topic.
        val targetTopic = topicRef?.substringBefore("#") ?: currentFile.name
        // An explicit anchor attribute wins over the fragment. For example,
        // href="setup.md#install" gives topic "setup.md" and anchor "install", and an href without
        // "#" gives an empty anchor.
        val targetAnchor = tag.getAttributeValue("anchor") ?: topicRef?.substringAfter("#", "") ?: ""
        // An unresolved title ends the check, so links to unknown topics or anchors are not
        // flagged.
        val targetTitle = currentFile.getTargetTitle(targetTopic, targetAnchor) ?: return
        if (targetTitle != tag.value.text) {
            return
        }
        holder.registerProblem(tag, StardustBundle.message("inspection.content.link.text.matches.target.title"), CollapseLinkTextQuickFix())
    }

    private fun visitMarkdownLink(markdownLink: MarkdownLink, holder: ProblemsHolder) {
        val linkDestinationText = markdownLink.linkDestination?.text
        if (Utils.isExternalLink(linkDestinationText)) {
            visitExternalMarkdownLink(linkDestinationText, markdownLink, holder)
        } else {
            visitInternalMarkdownLink(linkDestinationText, markdownLink, holder)
        }
    }

    private fun visitExternalMarkdownLink(url: String?, markdownLink: MarkdownLink, holder: ProblemsHolder) {
        // Markdown link text includes its brackets, so "[Intro]" is compared as "Intro".
        val linkText = markdownLink.linkText?.text?.trim('[', ']')
        if (url != linkText) {
            return
        }
        holder.registerProblem(markdownLink, StardustBundle.message("inspection.content.link.text.matches.target.URL"), CollapseLinkTextQuickFix())
    }

    private fun visitInternalMarkdownLink(topicRef: String?, markdownLink: MarkdownLink, holder: ProblemsHolder) {
        val currentFile = markdownLink.containingFile
        val targetTopic = topicRef?.substringBefore("#") ?: currentFile.name
        // An anchor="..." value found in the parent's text takes precedence over the #fragment, as
        // in the XML case.
        val targetAnchor = getAnchorAttributeValueInMarkdown(markdownLink) ?: topicRef?.substringAfter("#", "") ?: ""
        val targetTitle = currentFile.getTargetTitle(targetTopic, targetAnchor)
        if (targetTitle != markdownLink.linkText?.text?.trim('[', ']')) {
            return
        }
        holder.registerProblem(markdownLink, StardustBundle.message("inspection.content.link.text.matches.target.title"), CollapseLinkTextQuickFix())
    }

    private fun getAnchorAttributeValueInMarkdown(markdownLink: MarkdownLink): String? {
        // Takes the text between the first anchor=" in the parent element's text and the next
        // quote. No match, or a blank value, gives null.
        markdownLink.parent.text.substringAfter("anchor=\"", "").substringBefore("\"", "").also {
            if (it.isNotBlank()) {
                return it
            }
            return null
        }
    }

    private fun PsiFile.getTargetTitle(topic: String, anchor: String): String? {
        val currentHelpSolution = HelpSolution.getInstance(this.project)
        val currentHelpModule = currentHelpSolution.getModuleForFile(this) ?: return null
        // The lookup uses the module-qualified id "<module>/<topic>", the same form the other
        // inspection uses.
        val targetArticle = Article.getInstance(currentHelpModule.solution, "${currentHelpModule.name}/$topic") ?: return null

        if (anchor.isNotEmpty()) {
            // With a non-empty anchor, the result is the title of the first element in the root's
            // child list whose id equals it. No match gives null, not the topic title.
            return targetArticle.root?.childElementsAsList?.firstOrNull { it.id == anchor }?.title ?: return null
        }

        // With no anchor, the result is the topic's title as given for the solution's current
        // product.
        return targetArticle.getTitle(currentHelpSolution.currentProduct)
    }

}
