/*
 * Warns about code block language identifiers that CodeBlockLanguageType.forAttributeValue does
 * not recognise. For code-block and sample tags, the lang value is trimmed and looked up, and the
 * warning is placed on the attribute. For Markdown fences, fenceLanguage is looked up, and the
 * warning is placed on the FENCE_LANG token. Files rejected by isOurFile get the empty visitor.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeFence
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.util.StardustBundle
import stardust.util.isOurFile

/**
 * Highlights inappropriate code block language identifier.
 */
internal class CodeBlockLanguageInspection : LocalInspectionTool() {

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {

    val file: PsiFile = session.file
    if (!file.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

    return object : PsiElementVisitor() {

      override fun visitElement(element: PsiElement) {

        // HTML

        if (element is XmlTag) {

          // Tags that ContentConditionalAnnotator.isExcludedContent returns true for are skipped
          // before the tag name is even checked.
          if (ContentConditionalAnnotator.isExcludedContent(element)) return

          if (element.name != "code-block" && element.name != "sample") return

          val langAttribute: XmlAttribute = element.getAttribute("lang") ?: return
          // A lang attribute without a value ends the check; surrounding spaces are trimmed, so
          // lang=" kotlin " is looked up as kotlin.
          val languageAttributeValue: String = langAttribute.value?.trim() ?: return
          val codeBlockLanguageType: CodeBlockLanguageType? = CodeBlockLanguageType.forAttributeValue(languageAttributeValue)
          // A null lookup result means the identifier is unknown, and the message shows the
          // trimmed value.
          if (codeBlockLanguageType == null) {
            holder.registerProblem(langAttribute,
                                   StardustBundle.message("inspection.code.block.language.invalid.message", languageAttributeValue),
                                   ProblemHighlightType.WARNING)
          }
        }

        // Markdown

        if (element is MarkdownCodeFence) {

          val fenceLanguage: String? = element.fenceLanguage
          // A fence whose fenceLanguage is null has no identifier to check and is never reported.
          if (fenceLanguage != null) {

            val codeBlockLanguageType: CodeBlockLanguageType? = CodeBlockLanguageType.forAttributeValue(fenceLanguage)
            if (codeBlockLanguageType == null) {
              // The warning is anchored on the language token rather than on the whole fence, so
              // that only the identifier is marked.
              val fenceLangElement: PsiElement? = element.findPsiChildByType(MarkdownTokenTypes.FENCE_LANG)
              holder.registerProblem(fenceLangElement!!,
                                     StardustBundle.message("inspection.code.block.language.invalid.message", fenceLanguage),
                                     ProblemHighlightType.WARNING)
            }
          }
        }
      }
    }
  }
}
