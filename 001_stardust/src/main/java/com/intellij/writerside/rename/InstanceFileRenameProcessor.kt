package com.intellij.writerside.rename

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlFile
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.usageView.UsageInfo
import org.apache.commons.compress.utils.FileNameUtils

/**
 * Renames a ".tree" file together with the "id" attribute on its root tag, so the id keeps
 * matching the file's base name.
 */
class InstanceFileRenameProcessor : RenamePsiElementProcessor() {
  override fun canProcessElement(element: PsiElement): Boolean = (element as? XmlFile)?.name?.endsWith(".tree") == true

  override fun prepareRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String>) {
    getId(element)?.let {
      // The id drops the extension: renaming to "guide.tree" sets the id to "guide".
      val newId = FileNameUtils.getBaseName(newName)
      allRenames[it] = newId
    }

    // The id entry is registered first so the id is renamed in the same refactoring as the file.
    super.prepareRenaming(element, newName, allRenames)
  }

  // Value of the root tag's "id" attribute
  private fun getId(element: PsiElement): XmlAttributeValue? {
    // Safe only because canProcessElement accepts nothing but XmlFile.
    val xmlFile = element as XmlFile
    val id = xmlFile.rootTag?.getAttribute("id")?.valueElement
    return id
  }

  override fun renameElement(element: PsiElement,
                             newName: String,
                             usages: Array<out UsageInfo>,
                             listener: RefactoringElementListener?) {
    // The file itself gets the new name; its id is renamed on its own, as prepareRenaming added it.
    // Only usages inside XML attribute values are passed when any exist.
    val xmlUsages = usages.filter { it.element is XmlAttributeValue }.toTypedArray()

    // Falls back to all usages when none point at attribute values
    RenameUtil.doRenameGenericNamedElement(element, newName, xmlUsages.takeIf { it.isNotEmpty() } ?: usages, listener)
  }
}
