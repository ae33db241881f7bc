/*
 * Warns when a non-library product's tree file has no start-page value on its profile tag, and
 * offers a fix that inserts the attribute. Like the library-topic check, it runs only on tree-type
 * files and finds the product from the part of the file name before the first dot, then looks it
 * up through HelpSolution.
 */
package com.intellij.writerside.inspections

import com.intellij.codeInsight.daemon.impl.analysis.InsertRequiredAttributeFix
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlFile
import com.intellij.writerside.nebula.filetype.TreeFileType
import stardust.project.HelpSolution
import stardust.util.StardustBundle

internal class MissingStartPageInspection : LocalInspectionTool() {

  override fun isAvailableForFile(file: PsiFile): Boolean =
    file.virtualFile.fileType is TreeFileType

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor =
    ProductProfileVisitor(holder)

  private class ProductProfileVisitor(private val holder: ProblemsHolder) : XmlElementVisitor() {

    override fun visitXmlFile(file: XmlFile) {
      val productId = file.name.substringBefore(".")
      val helpSolution = HelpSolution.getInstance(file.project)
      val productProfile = helpSolution.getProductById(productId) ?: return
      // Library products are exempt; a null library flag still counts as a regular product that
      // needs a start page.
      if (productProfile.isLibrary().value == true) return
      if (productProfile.startPage.stringValue == null) {
        // The problem is attached to the profile's XML tag, which is also where the fix inserts
        // start-page; if the profile has no tag, nothing is reported.
        val xmlTag = productProfile.xmlTag ?: return
        holder.registerProblem(
          xmlTag,
          StardustBundle.message("inspection.quick.fix.missing.start.page"),
          InsertRequiredAttributeFix(xmlTag, "start-page"),
        )
      }
    }
  }
}
