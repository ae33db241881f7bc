/*
 * Reports toc-element entries in a product's tree file that point at library topics when the
 * product itself is not a library. It runs only on tree-type files and works on the whole file at
 * once: it takes the product id from the file name, looks up the product profile through
 * HelpSolution, and walks every descendant element of the profile's root. An entry written
 * directly in the file gets a fix that removes it. An entry brought in through an include is
 * reported once on its include tag, with a fix that jumps to the included element.
 */
package com.intellij.writerside.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.util.parents
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.filetype.TreeFileType
import stardust.project.HelpSolution
import stardust.util.StardustBundle

internal class LibraryTopicInTreeInspection : LocalInspectionTool() {

  override fun isAvailableForFile(file: PsiFile): Boolean =
    file.virtualFile.fileType is TreeFileType

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor =
    LibraryTopicInTreeVisitor(holder)

  private class LibraryTopicInTreeVisitor(private val holder: ProblemsHolder) : XmlElementVisitor() {

    override fun visitXmlFile(file: XmlFile) {
      // The id is everything before the first dot, so a file named guide.tree gives product id
      // guide, and a file with no matching product is skipped.
      val productId = file.name.substringBefore(".")
      val helpSolution = HelpSolution.getInstance(file.project)
      val productProfile = helpSolution.getProductById(productId) ?: return
      val root = productProfile.root ?: return
      val topicTags = root.descendantElementsAsList ?: return
      // Records include tags that have already been reported, so an include that brings in several
      // library topics produces only one problem.
      val reportedInclusions: MutableSet<XmlTag> = mutableSetOf()
      topicTags.forEach { tocElement ->
        val tag = tocElement.baseElement ?: return@forEach
        if (tag.name != "toc-element") return@forEach
        val topicAttr = tag.getAttribute("topic") ?: return@forEach
        val topic = topicAttr.value ?: return@forEach
        // A topic with no matching article counts as not being a library and is skipped.
        val targetLibrary = helpSolution.findArticle(topic)?.isLibrary == true
        if (!targetLibrary) return@forEach
        // A null library flag on the profile is treated as a regular product, so the entry is
        // still reported.
        if (productProfile.isLibrary().value != true) {
          if (tocElement.isIncluded) {
            val includeTag = tocElement.getParentIncludeTagElementInFile(file.virtualFile) ?: return@forEach
            val includeXmlTag = includeTag.baseElement ?: return@forEach
            if (includeXmlTag in reportedInclusions) return@forEach
            val elementId = includeXmlTag.getAttributeValue("element-id")
            // parents(true) starts with the tag itself, so the toc-element can be the included
            // element when its own id matches the include's element-id.
            val includedElement = tag.parents(true).first { it is XmlTag && it.getAttributeValue("id") == elementId }
            holder.registerProblem(
              includeXmlTag,
              StardustBundle.message("inspection.message.toc.element.from.include.is.library"),
              GoToIncludedElementFix(includedElement as Navigatable),
            )
            reportedInclusions += includeXmlTag
          }
          else holder.registerProblem(
            tag,
            StardustBundle.message("inspection.message.toc.element.is.library"),
            RemoveTocElementFix(),
          )
        }
      }
    }
  }

  /**
   * Deletes the reported toc-element tag together with everything nested inside it.
   */
  private class RemoveTocElementFix : LocalQuickFix {

    override fun getFamilyName(): String = StardustBundle.message("inspection.quick.fix.remove.toc.element.from.tree")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      val tag = descriptor.psiElement as? XmlTag ?: return
      tag.delete()
    }
  }

  /**
   * Keeps the navigation target captured when the problem was registered; applying the fix only
   * opens that element with focus and does not edit the file.
   */
  private class GoToIncludedElementFix(private val element: Navigatable) : LocalQuickFix {

    override fun getFamilyName(): String = StardustBundle.message("inspection.quick.fix.go.to.include.definition")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      element.navigate(true)
    }
  }
}
