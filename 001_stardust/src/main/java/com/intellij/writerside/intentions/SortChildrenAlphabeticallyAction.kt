/*
 * Reorders a TOC element's children alphabetically, either as a toolbar action or as an editor
 * intention. The action takes the single selected TOC element from the event. The intention maps
 * the caret to its enclosing XmlTag and picks the product whose id equals the file name without
 * its extension. It then searches that product's descendants for the element that owns that tag.
 * Sorting copies the children's tags in name order, then replaces all subtags with the copies in
 * one undoable command.
 */
package com.intellij.writerside.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import stardust.project.HelpSolution
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle

class SortChildrenAlphabeticallyAction : AnAction(StardustBundle.message("ui.product.tree.sortChildren")), IntentionAction {

  override fun actionPerformed(e: AnActionEvent) {
    val element = e.theOnlySelectedToc() ?: return
    // Here only an empty child list stops the call, while update hides the action unless there are
    // at least two children.
    if (element.children.size < 1) return
    performSorting(element)
  }

  override fun update(e: AnActionEvent) {
    val element = e.theOnlySelectedToc()
    // Only visibility is set here; enabled state is left unchanged.
    e.presentation.isVisible = element != null && element.children.size > 1
  }

  /**
   * update runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun startInWriteAction(): Boolean = true

  override fun getText(): String = StardustBundle.message("ui.product.tree.sortChildren")

  override fun getFamilyName(): String = StardustBundle.message("ui.product.tree.sortChildren")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (editor == null || file == null) return false
    if (!PsiRefUtil.OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC.accepts(file)) return false
    val currentElement = getCurrentTocElement(project, editor, file) ?: return false
    return currentElement.children.size > 1
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return
    if (!PsiRefUtil.OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC.accepts(file)) return
    val currentTocElement = getCurrentTocElement(project, editor, file)
    if (currentTocElement != null) performSorting(currentTocElement)
  }

  private fun getCurrentTocElement(project: Project, editor: Editor, psiFile: PsiFile): TocElement? {
    // Passing false lets the caret's own element count when it is already an XmlTag; a null
    // element at the caret yields null here.
    val currentTag = PsiTreeUtil.getParentOfType(psiFile.findElementAt(editor.caretModel.offset), XmlTag::class.java, false) ?: return null
    // the product is identified by the tree file name
    val productProfile = HelpSolution.getInstance(project)
                           .productList()
                           .find { it.id.stringValue == FileUtilRt.getNameWithoutExtension(psiFile.name) }
                         ?: return null

    // The tag is matched by equality with the element's tag, so a caret inside a tag that is not a
    // TOC element makes the intention unavailable.
    return productProfile.getInDepthDescendants(productProfile).find { it.xmlTag == currentTag }
  }

  private fun performSorting(tocElement: TocElement) {
    val xmlTag = tocElement.xmlTag ?: return
    // Children are sorted by getTreeNodeName(true), and children without a tag are left out of the
    // copies.
    val copiedSortedChildren = tocElement.children.filterNotNull()
      .sortedBy { it.getTreeNodeName(true) }
      .mapNotNull { it.xmlTag?.copy() }
    val project = xmlTag.project
    // Global undo and a null group id make the reorder one undoable step.
    WriteCommandAction.writeCommandAction(project).withName(StardustBundle.message("ui.product.tree.sortChildren")).withGlobalUndo().withGroupId(null).run<Exception> {
      // Every subtag is removed, then the copies are appended in sorted order, so children named
      // b, a, c end up as a, b, c.
      xmlTag.subTags.forEach { it.delete() }
      copiedSortedChildren.forEach { xmlTag.add(it) }
    }
  }
}
