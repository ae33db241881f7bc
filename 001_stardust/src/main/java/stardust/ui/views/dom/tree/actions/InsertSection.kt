/*
 * Inserts a named section wrapper into a product's table of contents, placed after a given element
 * or as its first child. It uses the same parent and position rules as the article insertion. The
 * insertion can run inside an undoable command whose name the caller may override. The new section
 * is logged before it is returned.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.writerside.analytics.TocUsageCollector
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

fun insertSectionToToc(
  product: ProductProfile,
  name: String,
  nextTo: TocElement?,
  isNested: Boolean = false,
  wrapToWriteAction: Boolean = true,
  undoCommandName: String = StardustBundle.message("StardustProductTreeExKt.createNewSection.undo.command.name")
): TocElement {
  val project = product.project

  val parent = determineParent(product, nextTo, isNested)
  val siblings = parent.children
  val newChild = createChildSectionTocElement(
    parent, project, isNested, siblings, nextTo, name, wrapToWriteAction, undoCommandName
  )

  TocUsageCollector.logSectionInserted(listOf(newChild))
  return newChild
}


// util functions

@Suppress("SameParameterValue")
private fun determineParent(product: ProductProfile, nextTo: TocElement?, isNested: Boolean): TocElement {
  // Nested inserts go under nextTo, and others go under nextTo's parent. When either is missing,
  // the parent is the product itself.
  return (if (isNested) nextTo else nextTo?.parentTocElement) ?: product
}


private fun createChildSectionTocElement(
  parent: TocElement,
  project: Project,
  isNested: Boolean,
  siblings: List<TocElement?>,
  nextTo: TocElement?,
  name: String,
  wrapToWriteAction: Boolean,
  @NlsSafe undoCommandName: String
): TocElement {
  // The compute result is asserted non-null with !!, so a null result from the command throws
  // rather than being returned.
  return if (wrapToWriteAction)
    WriteCommandAction.writeCommandAction(parent.project)
      .withGlobalUndo()
      .withGroupId(null)
      .withName(undoCommandName)
      .compute<TocElement, Throwable> {
        createSectionTocElementWithoutWriteAction(parent, project, isNested, siblings, nextTo, name)
      }!!
  else
    createSectionTocElementWithoutWriteAction(
      parent, project, isNested, siblings, nextTo, name
    )
}

private fun createSectionTocElementWithoutWriteAction(
  parent: TocElement,
  project: Project,
  isNested: Boolean,
  siblings: List<TocElement?>,
  nextTo: TocElement?,
  name: String
): TocElement {
  project.commitAllDocuments()
  // With siblings [A, B] and nextTo B, the position is 2, which places the section last. An
  // unknown or null nextTo gives position 0.
  val childPosition = (if (isNested) 0 else siblings.indexOf(nextTo) + 1).coerceAtMost(siblings.size)
  return addNewTocElementToParent(parent, name, childPosition)
}

private fun addNewTocElementToParent(
  parent: TocElement,
  name: String,
  position: Int
): TocElement {
  return parent.addWrapper(name, position)
}
