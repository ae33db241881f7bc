/*
 * Reports unresolved references in documentation files by sending each PSI element to one of two
 * nested visitors, chosen by the kind of file. In files that carry symbol references, XML
 * attribute values and tags get symbol-reference checks. In files accepted by isOurFile, Markdown
 * paragraphs and link destinations get both content-reference and symbol-reference checks. Every
 * problem found goes to the one ProblemsHolder passed to buildVisitor.
 */
package stardust.project.dom.inspections.content.references

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.util.reportUnresolvedStardustContentReferences
import com.intellij.writerside.util.reportUnresolvedWritersidePsiSymbolReferences

import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

import stardust.util.isOurFile
import stardust.util.isWritersideFileWithSymbolReferences

class UnresolvedReferenceInspection : LocalInspectionTool() {

  /**
   * A new visitor is built for each inspection pass and is bound to that pass's holder.
   */
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor =
      CustomVisitor(holder)

  class CustomVisitor(private val holder: ProblemsHolder) : PsiElementVisitor() {

    private val markdownVisitor = object : MarkdownElementVisitor() {
      override fun visitParagraph(paragraph: MarkdownParagraph) {
        super.visitParagraph(paragraph)

        paragraph.reportUnresolvedStardustContentReferences(holder)
        paragraph.reportUnresolvedWritersidePsiSymbolReferences(holder)
      }

      override fun visitLinkDestination(linkDestination: MarkdownLinkDestination) {
        super.visitLinkDestination(linkDestination)

        linkDestination.reportUnresolvedStardustContentReferences(holder)
        linkDestination.reportUnresolvedWritersidePsiSymbolReferences(holder)
      }
    }

    private val xmlVisitor = object : XmlElementVisitor() {
      // Calling super first keeps the base dispatch, which stays inside this nested visitor and
      // does not come back to CustomVisitor.visitElement.
      override fun visitXmlAttributeValue(value: XmlAttributeValue) {
        super.visitXmlAttributeValue(value)

        value.reportUnresolvedWritersidePsiSymbolReferences(holder)
      }

      override fun visitXmlTag(tag: XmlTag) {
        super.visitXmlTag(tag)

        tag.reportUnresolvedWritersidePsiSymbolReferences(holder)
      }
    }

    // The two file checks are independent, so a file that passes both goes through both blocks. An
    // element that matches no branch reaches super.visitElement once for each block its file
    // passes. The containingFile assertion throws for an element that has no file.
    override fun visitElement(element: PsiElement) {
      val file = element.containingFile!!;

      if (file.isWritersideFileWithSymbolReferences()) {
        when (element) {
          is XmlAttributeValue -> xmlVisitor.visitXmlAttributeValue(element)
          is XmlTag -> xmlVisitor.visitXmlTag(element)
          else -> super.visitElement(element)
        }
      }

      if (file.isOurFile()) {
        when (element) {
          is MarkdownParagraph -> markdownVisitor.visitParagraph(element)
          is MarkdownLinkDestination -> markdownVisitor.visitLinkDestination(element)
          else -> super.visitElement(element)
        }
      }
    }
  }
}
