/*
 * Shows a checkbox tree of library files grouped by key and turns the checked files into Data that
 * adds them to a snippet-library product. createRootNode builds one group per non-empty map entry
 * and pre-checks the group whose key equals module. The renderer draws a group as its key and a
 * file as an icon, its name and its path relative to the solution root. Validation reruns on every
 * checkbox change and blocks OK until a file is checked. After OK, getData pairs each checked file
 * with its module name, and Data.addExistingLibsToModule writes those pairs into the product.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import stardust.project.HelpModule
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTree

class AddExistingLibrariesDialog(solutionRoot: VirtualFile, val module: String, val map : Map<String, List<VirtualFile>>) : DialogWrapper(false) {
  private val tree = CheckboxTree(LibraryFilesTreeCellRenderer(solutionRoot), createRootNode(map))

  init {
    // The hidden root only holds the groups, so the groups appear as top-level rows.
    tree.isRootVisible = false
    tree.isExpandsSelectedPaths = true
    title = StardustBundle.message("actions.add-existing-libraries.text")
    // DialogWrapper.init builds the content through createCenterPanel, so it comes after the tree
    // and title are set up.
    init()
  }

  override fun doValidate(): ValidationInfo? {
    // Pushes the panel's current values before the tree check runs.
    applyFields()

    return validationInfo()
  }

  override fun createCenterPanel(): JComponent {
    val panel = panel {
      row(
        StardustBundle.message(
          "actions.add-existing-libraries.description",
          with(ExistingLibrariesProvider) { map.countItems() },
          StardustBundle.message("writerside.main.toolwindow.snippet.libraries")
        )
      ) {}
      row {
        cell(JBScrollPane(tree))
          .align(Align.FILL)
          .focused()
          .validationOnApply { doValidate() }
          .validationRequestor {
            // Each check or uncheck triggers validation again, so the error shows or clears as
            // files are toggled.
            tree.addCheckboxTreeListener(object : CheckboxTreeListener {
              override fun nodeStateChanged(node: CheckedTreeNode) {
                initValidation()
              }
            })
          }
      }
    }

    panel.minimumSize = Dimension(470, 500)
    return panel
  }

  private fun validationInfo(): ValidationInfo? {
    // Only file nodes are collected, so checked group nodes alone do not make the selection valid.
    val list = tree.getCheckedNodes(LibraryFileNode::class.java, null)
    return if (list.isEmpty()) {
      ValidationInfo(StardustBundle.message("actions.add-existing-libraries.nothing.selected"), tree)
    } else {
      null
    }
  }

  /**
   * module is null for files of the dialog's own module and holds the group key otherwise; Data
   * passes it on unchanged.
   */
  data class LibraryFileNode(val file: VirtualFile, val module: String?)

  private class LibraryFilesTreeCellRenderer(val projectRoot: VirtualFile) : CheckboxTree.CheckboxTreeCellRenderer(true, false) {
      override fun customizeRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
        if (value is CheckedTreeNode) {
          val uo = value.userObject
          if (uo is LibraryFileNode) {
            textRenderer.icon = AllIcons.Nodes.Tag
            textRenderer.append(uo.file.presentableName)
            // Null when the file lies outside the root, in which case only the name is shown.
            val fileDescription = VfsUtilCore.getRelativePath(uo.file, projectRoot)
            if (fileDescription != null) {
              textRenderer.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
              textRenderer.append(fileDescription, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
          } else if (uo is String) {
            textRenderer.append(uo)
          }
        }
      }
    }

  override fun createActions(): Array<Action> {
    val okAction = okAction
    okAction.putValue(Action.NAME, StardustBundle.message("actions.add-existing-libraries.dialog.button.ok"))
    // Cancel is placed before the renamed OK button.
    return arrayOf(cancelAction, okAction)
  }

  private fun createRootNode(map: Map<String, List<VirtualFile>>): CheckedTreeNode {
    val root = CheckedTreeNode("root")
    map.forEach { (key, value) ->
      if (value.isNotEmpty()) {
        // With module "docs" and map {docs: [a, b], guide: [c]}, the docs group and a and b start
        // checked with module null, while c starts unchecked and carries "guide".
        val checked = key == module
        val node = CheckedTreeNode(key)
        node.isChecked = checked
        value.forEach { file ->
          // Libraries of other modules keep their module name; those of the current module get none
          val checkedTreeNode  = CheckedTreeNode(LibraryFileNode(file, if (!checked) key else null))
          checkedTreeNode.isChecked = checked
          node.add(checkedTreeNode)
        }
        root.add(node)
      }
    }

    return root
  }

  internal fun getData(): Data {
    val checkedNodes = tree.getCheckedNodes(LibraryFileNode::class.java, null)
    // In that example, also checking c gives [(a, null), (b, null), (c, "guide")].
    return Data(checkedNodes.map { it.file to it.module }.toList())
  }

  data class Data(val files: List<Pair<VirtualFile, String?>>) {

    fun addExistingLibsToModule(module: HelpModule, toc: ProductProfile) {
      val ideaProject = module.ideaProject
      // Commits pending document edits so that the PSI changed by the write below is up to date.
      PsiDocumentManager.getInstance(ideaProject).commitAllDocuments()
      // The additions are not recorded as a separate undo step; they run inside the command that
      // createLibrary opens.
      runUndoTransparentWriteAction {
        files.forEach { file ->
          val second = file.second
          // Files that carry a module name are added with it; files of the current module are
          // added by name alone.
          if (second != null) {
            toc.addChild(file.first.name, second)
          } else {
            toc.addChild(file.first.name)
          }
        }
      }
    }
  }
}
