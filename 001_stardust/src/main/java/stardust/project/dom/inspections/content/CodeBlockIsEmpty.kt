/*
 * Reports code blocks that have nothing to show, in both XML topics and Markdown. If no src is
 * given, the inline content is checked for blankness. If src is given, the path is resolved
 * against the module's snippets folder and the file is read, and it is flagged when every line is
 * blank. Files rejected by isOurFile get the empty visitor, so nothing in them is reported.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.findTextRange
import nebula.core.content.article.titles.getNextSiblingIgnoringWhitespaces
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeFence
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.util.StardustBundle
import stardust.util.isOurFile

internal class CodeBlockIsEmpty : LocalInspectionTool() {

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
    val file: PsiFile = session.file
    if (!file.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

    return object : PsiElementVisitor() {

      override fun visitElement(element: PsiElement) {

        // HTML

        if (element is XmlTag) {

          if (element.name != "code-block") return

          val srcAttribute: XmlAttribute? = element.getAttribute("src")
          // Without src, the tag's own text is the code, so empty or whitespace-only content is
          // reported on the whole tag.
          if (srcAttribute == null) {

            val content = element.value.text
            if (content.isBlank()) {
              holder.registerProblem(element, StardustBundle.message("inspection.code.block.empty.message"))
            }
          }
          else {

            // A src attribute with no value, or with a whitespace-only value, is not reported, and
            // in that case the tag body is not checked either.
            val srcAttributeValue: String = srcAttribute.value ?: return
            if (srcAttributeValue.isBlank()) return

            // Only a snippet that was found and read can trigger the report; a path that cannot be
            // resolved gives false and is not flagged by this inspection.
            if (!snippetFileIsEmptyOrBlank(srcAttributeValue, element)) return

            val source: String = srcAttribute.text
            // The problem is registered on the attribute, using the range that findTextRange gives
            // for the value within the attribute's source text.
            holder.registerProblem(srcAttribute,
                                   findTextRange(source, srcAttributeValue),
                                   StardustBundle.message("inspection.code.block.source.empty.message"))
          }
        }

        // Markdown

        if (element is MarkdownCodeFence) {

          val (attributesBlock: PsiElement?, srcAttributeValue: String?) = getAttributesBlockAndSrcValue(element)
          // A snippet check needs both parts; an attribute block without a usable src falls
          // through to the fence content check below.
          if (attributesBlock != null && srcAttributeValue != null) {

            if (!snippetFileIsEmptyOrBlank(srcAttributeValue, element)) return

            val source: String = attributesBlock.text
            holder.registerProblem(attributesBlock,
                                   findTextRange(source, srcAttributeValue),
                                   StardustBundle.message("inspection.code.block.source.empty.message"))
          }
          else {

            // Check content of code fence.

            val fenceContent: List<PsiElement> = MarkdownCodeFence.obtainFenceContent(element, true) ?: emptyList()
            // A single non-blank content element means the fence has code; a null content list is
            // treated as empty and is reported.
            if (fenceContent.any { !it.text.isBlank() }) return
            holder.registerProblem(element, StardustBundle.message("inspection.code.block.empty.message"))
          }
        }
      }

      /** Retrieves attributes block with input Markdown source and its `src` value, there is any. */
      private fun getAttributesBlockAndSrcValue(element: PsiElement): Pair<PsiElement?, String?> {

        // Source is not specified

        val attributesBlock: PsiElement = element.getNextSiblingIgnoringWhitespaces() ?: return null to null
        val attributesBlockText: String = attributesBlock.text
        // Only sibling text wrapped in braces counts as an attribute block; otherwise the sibling
        // is still returned, but with no src.
        if (!attributesBlockText.startsWith("{") || !attributesBlockText.endsWith("}")) {
          return attributesBlock to null
        }

        // For {src="a.kt" lang="kotlin"} this yields a.kt. Without src=" the first call gives an
        // empty string, which stays empty, and the blank check maps it to null.
        val srcAttributeValue: String = attributesBlockText.substringAfter("""src="""", "").substringBefore("\"", "")
        return if (srcAttributeValue.isBlank()) {
          attributesBlock to null
        }
        else attributesBlock to srcAttributeValue
      }

      private fun snippetFileIsEmptyOrBlank(srcAttributeValue: String, element: PsiElement): Boolean {

        // Each failed step returns false, so the caller reports nothing: no module, no valid
        // snippets folder, no file, or a directory where a file is expected.
        val module: HelpModule = HelpSolution.moduleForPsiElement(element) ?: return false
        val snippetsFolder: VirtualFile = module.snippetsFolder ?: return false
        if (!snippetsFolder.isValid || !snippetsFolder.isDirectory) return false

        val snippet: VirtualFile = snippetsFolder.findFileByRelativePath(srcAttributeValue) ?: return false
        if (!snippet.isValid || snippet.isDirectory) return false

        // Lines are read lazily and all stops at the first non-blank one; a zero-length file has
        // no lines, so all returns true and the file counts as empty.
        return snippet.inputStream.use { stream ->
          stream.bufferedReader().useLines { lines -> lines.all { it.isBlank() } }
        }
      }
    }
  }
}
