/*
 * Lets users reorder table-of-contents elements in a product tree by dragging them. A drag starts
 * only when the move is for selected elements that share one parent. On each hover the drop logic
 * reads the pointer position to choose between dropping into the row under it and dropping as a
 * sibling above or below that row, and it draws the matching highlight. The real drop runs the
 * same checks and then applies the change in one undoable write command. Afterwards the tree is
 * rebuilt and the first moved element is selected.
 */
package stardust.ui.tocTree

import com.intellij.ide.dnd.DnDActionInfo
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDDropHandler
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.dnd.DnDSupport
import com.intellij.ide.dnd.DnDTargetChecker
import com.intellij.openapi.Disposable
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.ui.awt.RelativeRectangle
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.writerside.analytics.TocUsageCollector
import java.awt.Component
import java.awt.Rectangle
import javax.swing.JComponent
import javax.swing.tree.TreePath
import stardust.project.dom.config.items.trees.Include
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

/**
 * Walks parentTocElement links upward, starting with this element itself. So it is true when
 * `that` is this element or any ancestor of it.
 */
private fun TocElement.hasAncestor(that: TocElement): Boolean {
  var tocElement: TocElement? = this
  while (tocElement != null) {
    if (tocElement == that) {
      return true
    }
    tocElement = tocElement.parentTocElement
  }
  return false
}

class TocsDragAndDropHandler(private val treeView: IStardustProductTree) : DnDNativeTarget, DnDTargetChecker, DnDDropHandler.WithResult {
  /**
   * Payload carried by the drag. The display text is the empty message for zero tocs, the node
   * name (or the unknown message) for one toc, and a count message for more.
   */
  private data class AttachedTocs(val tocs: List<TocElement>) {
    fun toDisplayString(): String = when (tocs.size) {
      0 -> StardustBundle.message("TocsDragAndDropHandler.AttachedTocs.display.text.empty")
      1 -> tocs.first().getTreeNodeName(true)
           ?: StardustBundle.message("TocsDragAndDropHandler.AttachedTocs.display.text.unknown")
      else -> StardustBundle.message("TocsDragAndDropHandler.AttachedTocs.display.text.many", tocs.size)
    }

    fun toCommandName(): String = StardustBundle.message("TocsDragAndDropHandler.AttachedTocs.undo.command.name")
  }

  /**
   * aExpectedResult is the text handed to setDropPossible, or null when there is nothing to show.
   */
  private data class DropStatus(val dropPossible: Boolean, val aExpectedResult: String?)

  /**
   * Returns null, so no drag starts, unless this is a move of a non-empty selection whose elements
   * all have the same parent. For example, two selected children of different tocs give null.
   */
  fun createBean(info: DnDActionInfo): DnDDragStartBean? =
    if (info.isMove) {
      treeView.tocTreeSelection.selectedTocElements.takeIf { it.isNotEmpty() }?.let { tocs ->
        if (tocs.map { it.parent }.distinct().size == 1) {
          DnDDragStartBean(AttachedTocs(tocs))
        } else {
          null
        }
      }
    } else {
      null
    }

  /**
   * Hover feedback runs the same checks as the drop with updateOnly set, so it only sets
   * highlighting and never edits anything. It returns true whatever the outcome.
   */
  override fun update(event: DnDEvent): Boolean {
    val status = tryDrop(event, true)
    val possible = status.dropPossible
    val subjectText = status.aExpectedResult
    if (!possible) {
      event.hideHighlighter()
    }
    event.setDropPossible(possible, subjectText)
    return true
  }

  /**
   * The real drop takes the same path with updateOnly false, which starts the write action.
   */
  override fun tryDrop(event: DnDEvent): Boolean = tryDrop(event, false).dropPossible

  private fun tryDrop(event: DnDEvent, updateOnly: Boolean): DropStatus {
    val point = event.point ?: return DropStatus(false, null)
    return if ((event.handlerComponent == treeView.tree) && treeView.tree.isShowing) {
      val closestPathForLocation = treeView.tree.getClosestPathForLocation(point.x, point.y)
                                   ?: return DropStatus(false, null)
      var path: TreePath = closestPathForLocation
      val bounds: Rectangle = treeView.tree.getPathBounds(path) ?: return DropStatus(false, null)
      // The top and bottom 20% of a row are sibling zones. For a row at y=100 with height 20:
      // threshold is 4, strict (drop into) holds for 104<=y<116, above holds for y<110, and
      // fallbackToRoot holds for y>124.
      val threshold = bounds.height * thresholdFraction
      val strict = bounds.y + threshold <= point.y && point.y < bounds.maxY - threshold
      val above = point.y < bounds.centerY
      val fallbackToRoot = point.y > bounds.maxY + threshold
      if (fallbackToRoot) {
        // The pointer is well below the nearest row, so the code climbs to a depth-two row (a
        // child of the root) and takes that row's horizontal extent while keeping the original
        // row's vertical position.
        while (path.pathCount > 2) {
          path = path.parentPath!!
        }
        val newBounds: Rectangle = treeView.tree.getPathBounds(path)
                                   ?: return DropStatus(false, null)
        bounds.setBounds(newBounds.x, bounds.y, newBounds.width, bounds.height)
      }
      val attachedTocs = event.attachedObject as? AttachedTocs
                         ?: return DropStatus(false, null)

      val dropAsText = attachedTocs.toDisplayString()

      val targetNode = TreeUtil.getLastUserObject(path) as? ITocElementNode
                       ?: return DropStatus(false, null)
      val targetToc: TocElement = targetNode.resolveToDomElement() as? TocElement
                                  ?: return DropStatus(false, null)

      // The middle band of a row means the tocs are dropped into the target as children.
      if (strict) {
        // dropping a toc into a toc
        if (attachedTocs.tocs.let { it.contains(targetToc) }) {
          // do not drop an array of tocs onto itself
          return DropStatus(false, dropAsText)
        }

        if (targetNode.isIncluded) {
          // do not drop into an included node
          return DropStatus(false, dropAsText)
        }

        if (!updateOnly) {
          launchWriteAction(attachedTocs.toCommandName()) {
            performDropInto(targetToc, attachedTocs.tocs)
          }
        } else {
          setHighlighting(event, bounds)
        }
      } else {
        // The new parent is the row's parent node; dropping next to a row whose parent is included
        // is refused. If the parent row is not a toc node, or does not resolve to a TocElement,
        // treeView.product is used as the parent.
        val parentToc: TocElement = (TreeUtil.getLastUserObject(path.parentPath) as? ITocElementNode)
                                      ?.let { node ->
                                        if (node.isIncluded) {
                                          return DropStatus(false, null)
                                        }
                                        node.resolveToDomElement() as? TocElement
                                      }
                                    ?: (treeView.product ?: return DropStatus(false, null)) as TocElement

        // Rows that are included have their Include element as the anchor, so placement is
        // relative to the include.
        val anchor: TocElement = if (targetNode.isIncluded) {
          val anchorDom: Include = targetNode.resolveIncludeDomElement() ?: return DropStatus(false, null)
          // if this is an include element, it can be dropped _into_ only and we must check the
          // neighbouring sibling row
          val sibling = if (above)
            TreeUtil.previousVisibleSibling(treeView.tree, path)
          else
            TreeUtil.nextVisibleSibling(treeView.tree, path)
          val siblingNode = (TreeUtil.getLastUserObject(sibling) as? ITocElementNode)?.takeIf { it.isIncluded }
          if (siblingNode != null && siblingNode.resolveIncludeDomElement() == anchorDom) {
            // if the nearby row is an include pointing at the same include, suppress
            return DropStatus(false, null)
          }
          // otherwise use include as an anchor now, not the included <toc>
          // so that the location of the row displayed as included will not be used
          anchorDom as TocElement
        } else {
          targetToc
        }
        if (!updateOnly) {
          launchWriteAction(attachedTocs.toCommandName()) {
            performDropAsASibling(parentToc, anchor, attachedTocs.tocs, above)
          }
        } else {
          setLineHighlighting(event, bounds, above)
        }
      }
      // Reached by both the into branch and the sibling branch after all their checks pass.
      DropStatus(true, dropAsText)
    } else {
      DropStatus(false, null)
    }
  }

  private fun setHighlighting(event: DnDEvent, bounds: Rectangle) {
    // Outlines the whole row as the drop target.
    event.setHighlighting(RelativeRectangle(treeView.tree as Component, bounds), 17)
  }

  private fun setLineHighlighting(event: DnDEvent, bounds: Rectangle, above: Boolean) {
    // thin line on the upper or lower border of the row
    if (!above) {
      // For row y=100, height 20, below: y becomes 120, then 119, height 2, giving a line covering
      // 119 to 121.
      bounds.y += bounds.height
    }
    bounds.y -= 1
    bounds.height = 2

    event.setHighlighting(RelativeRectangle(treeView.tree as Component, bounds), 18)
  }

  private fun performDropInto(targetToc: TocElement, movedTocs: List<TocElement>) {
    val results = mutableListOf<TocElement>()
    for (toc in movedTocs) {
      // hasAncestor counts the element itself, so this skips moving a toc into itself or into its
      // own subtree.
      if (targetToc.hasAncestor(toc)) {
        continue
      }
      TocUsageCollector.logMoveInto(toc, targetToc)
      // copyOrMove may yield null; only non-null results are kept for selection.
      toc.copyOrMove(targetToc, true)?.let { results.add(it) }
    }
    results.firstOrNull()?.let {
      treeView.rebuildTreeAndSelectLater(TocElementKey.forTocElement(it))
    }
  }

  /**
   * Each toc is copied into a new element inserted at targetIndex, and the original is undefined
   * unless copyNotMove is set. This always returns true.
   */
  fun performDropAsASibling(parent: TocElement,
                            anchorToc: TocElement,
                            movedTocs: List<TocElement>,
                            above: Boolean,
                            copyNotMove: Boolean = false): Boolean {
    // The index starts next to the anchor and moves past each inserted toc, so moved tocs keep
    // their order. If the anchor is not a child, indexOf gives -1 and an insert below it uses
    // index 0.
    var targetIndex = parent.children.indexOf(anchorToc) + (if (above) 0 else 1)
    val results = mutableListOf<TocElement>()
    for (toc in movedTocs) {
      // A toc that contains the anchor is skipped, which keeps a toc from moving next to something
      // nested inside it.
      if (toc.descendants.contains(anchorToc)) {
        // the anchor lies inside the toc being moved
        continue
      }
      if (!copyNotMove && (toc == anchorToc)) {
        // no need to drop a toc next to itself
        continue
      }
      TocUsageCollector.logMoveNextTo(toc, anchorToc, above)
      parent.modify {
        parent.addTocElement(targetIndex).let { repl ->
          results.add(repl)
          repl.copyFrom(toc)
          if (!copyNotMove) {
            toc.undefine()
          }
          // Recomputed from repl's actual position, so the next toc goes directly after it even if
          // undefining the original shifted the indices.
          targetIndex = parent.children.indexOf(repl) + 1
        }
      }
    }
    results.firstOrNull()?.let {
      treeView.rebuildTreeAndSelectLater(TocElementKey.forTocElement(it))
    }
    return true
  }

  private fun launchWriteAction(commandName: String, runnable: () -> Unit) {
    // Runs the runnable as one named command with global undo, so a multi-toc drop is undone in a
    // single step.
    WriteCommandAction.writeCommandAction(treeView.project).withGlobalUndo().withGroupId(null).withName(commandName).run<Throwable>(runnable)
  }

  /**
   * Share of row height at each edge that counts as "next to" rather than "into".
   */
  private val thresholdFraction: Double = 0.2

  companion object {
    @JvmStatic
    fun setupDnd(productTree: IStardustProductTree) {
      val handler = TocsDragAndDropHandler(productTree)
      DnDSupport
        .createBuilder(productTree.tree as JComponent)
        .setDisposableParent((productTree as Disposable))
        .setBeanProvider { info -> handler.createBean(info) }
        .setDropHandlerWithResult(handler)
        .setTargetChecker(handler)
        .enableAsNativeTarget()
        .install()
    }
  }
}
