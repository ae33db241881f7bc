/*
 * Holds a shared file chooser descriptor that accepts exactly one folder.
 */
package com.intellij.writerside.imports.markdown.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.util.setPreferredHeight
import com.intellij.util.ui.JBUI
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.onboarding.createAnActionEvent
import com.intellij.writerside.ui.checkboxTree.MultiRootCheckboxTree
import com.intellij.writerside.ui.checkboxTree.PathNode
import com.intellij.writerside.ui.checkboxTree.walkBfsParallel
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeoutException
import javax.swing.JPanel
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import stardust.util.StardustBundle

private val singleFolder: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()

/**
 * Base UI for markdown files selector.
 */
class SelectMdFilesPanel(
  internal val settings: ImportSettings,
  private val parentDisposable: Disposable,
  private val copyDestination: String? = null,
  internal val onSelectionChange: () -> Unit = {},
  private val sizeOptions: SizeOptions = SizeOptions.Full,
) : Disposable {
  private lateinit var copyFromField: TextFieldWithBrowseButton
  internal val tree = MultiRootCheckboxTree<Path>()
  private var traverserThread: Thread? = null
  private var copyFrom: String

  // Shows the empty-tree hint with its chooser link before any root is set, and ties this panel's
  // disposal to the parent so the scan is cancelled with it.
  init {
    updateTreeEmptyTextDone(tree)
    copyFrom = settings.copyFromRoot?.toString() ?: ""
    Disposer.register(parentDisposable, this)
  }

  val panel: DialogPanel = panel {
    row(StardustBundle.message("ui.wizard.fromExistingMd.copyFrom")) {
      textFieldWithBrowseButton(
        singleFolder,
        fileChosen = {
          chooseSourceDir(it)
          it.path
        }
      ).apply {
        align(Align.FILL)
        copyFromField = component
      }
    }

    if (copyDestination != null) {
      row(StardustBundle.message("ui.wizard.fromExistingMd.copyTo")) {
        label(copyDestination.toString())
      }
    }

    row {
      label(StardustBundle.message("ui.wizard.fromExistingMd.fileTree.label"))
    }

    row {
      cell(JBScrollPane(tree).apply {
        setPreferredHeight(sizeOptions.preferredHeight)
      }).align(Align.FILL)
        .validationRequestor { _ -> }
        .validationOnApply { _ ->
          if (settings.files.isEmpty()) return@validationOnApply ValidationInfo(
            StardustBundle.message("ui.wizard.fromExistingMd.fileTree.empty"),
            copyFromField
          )
          return@validationOnApply null
        }
    }

    row {
      comment(
        StardustBundle.message("ui.wizard.fromExistingMd.fileTree.comment"),
        action = { BrowserUtil.browse(it.url) }
      ).align(Align.FILL)
    }

    row {
      checkBox(StardustBundle.message("ui.wizard.fromExistingMd.copyAllMediaCheckbox.label"))
        .bindSelected(settings::copyReferencedMedia)
    }
    indent {
      row {
        comment(
          StardustBundle.message("ui.wizard.fromExistingMd.copyAllMediaCheckbox.comment"),
          action = { BrowserUtil.browse(it.url) }
        ).align(Align.FILL)
      }
    }

    row {
      cell(JPanel().apply {
        border = JBUI.Borders.empty(5, 0)
      })
    }
  }.also { it.registerValidators(parentDisposable) }

  fun validate(): List<ValidationInfo> = panel.validateAll()

  // Keeps the text field, copyFrom and the tree in step, whether the path came from the browse
  // button or from openSourceDirChooser.
  private fun chooseSourceDir(file: VirtualFile) {
    copyFromField.text = file.path
    copyFrom = file.path

    val newRoot = Paths.get(file.path)
    updateTreeRoots(listOf(newRoot))
  }

  fun openSourceDirChooser(): Boolean {
    val evt = DataContext.EMPTY_CONTEXT.createAnActionEvent()
    // Returns false when the chooser is cancelled, and nothing is changed.
    val file = FileChooser.chooseFile(singleFolder, evt.project, null) ?: return false
    chooseSourceDir(file)

    return true
  }

  private fun updateTreeRoots(files: List<Path>) {
    // An empty list leaves the tree, the settings and any running scan unchanged.
    if (files.isEmpty()) return

    // A single directory becomes the root itself; a single file or several paths use the parent of
    // the first path, so for /docs/a.md and /docs/b.md the root is /docs.
    val copyFromRoot = if (files.size == 1) {
      if (files.single().isDirectory()) files.single()
      else files.first().parent
    } else {
      files.first().parent
    }

    settings.copyFromRoot = copyFromRoot

    // force .md file filter
    val acceptFileFilter: (Path) -> Boolean = { path -> path.extension == "md" }

    // build new roots
    val roots = files.map { PathNode(it, tree, null, acceptFileFilter) }

    // Interrupts any scan still running before the roots are cleared, so an older walk stops
    // instead of running alongside the new one.
    traverserThread?.interrupt()
    tree.roots = emptyList()

    traverserThread = roots.walkBfsParallel(TreeRootsProgressListener(roots, this))

    // Re-registers the click handler on every root change; each check click recomputes
    // settings.files from the whole tree and then notifies onSelectionChange.
    tree.afterCheckClick {
      settings.files = this.getCheckedFiles()
      onSelectionChange()
    }
  }

  internal fun updateTreeEmptyTextScanning(tree: MultiRootCheckboxTree<Path>, percent: Int, @NlsContexts.StatusText details: String) {
    tree.emptyText.clear()
    // The dot count cycles every 750 ms through 1, 2 and 3 dots, padded to four characters so the
    // percent does not shift; at 1600 ms it is (2 % 3) + 1 = 3 dots.
    tree.emptyText.appendLine("${StardustBundle.message("ui.wizard.fromExistingMd.fileTree.scanning")}${".".repeat(((System.currentTimeMillis() / 750) % 3).toInt() + 1).padEnd(4)}$percent%")
    tree.updateUI()
  }

  internal fun updateTreeEmptyTextDone(tree: MultiRootCheckboxTree<Path>) {
    tree.emptyText.clear()
    tree.emptyText.appendLine(StardustBundle.message("ui.wizard.fromExistingMd.fileTree.empty"))
    tree.emptyText.appendLine(StardustBundle.message("ui.wizard.fromExistingMd.fileTree.empty.link"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { openSourceDirChooser() }
    tree.updateUI()
  }

  private fun cancelAsyncTraversal() {
    traverserThread?.interrupt()
    traverserThread = null
  }

  // Reports true while the scan thread is still running.
  fun isTraverseInProgress(): Boolean = traverserThread?.isAlive == true

  /**
   * Gets all checked leaf nodes from the tree.
   */
  internal fun getCheckedFiles(): List<Path> {
    val trvBegin = System.currentTimeMillis()

    val files = ArrayList<Path>()

    fun addCheckedLeaves(node: PathNode) {
      // Bounds the whole walk, not one node: once 3000 ms have passed since this call began, the
      // next visited node throws TimeoutException and no partial list is returned.
      if (System.currentTimeMillis() - trvBegin > 3000) { // 3s max
        throw TimeoutException("Traversing the file tree took very long time.")
      }

      // A leaf counts only when checked is exactly true; an inner node whose checked is true or
      // null is descended into, and one that is false prunes its whole subtree.
      if (node.isLeaf && node.checked == true) {
        files.add(node.value)
      } else if (node.checked != false) {
        node.getChildren().forEach { addCheckedLeaves(it) }
      }
    }

    tree.roots.forEach {
      addCheckedLeaves(it as PathNode)
    }

    return files
  }

  override fun dispose() {
    cancelAsyncTraversal()
  }

  enum class SizeOptions(val preferredHeight: Int) {
    /**
     * Renders larger panel
     */
    Full(400),

    /**
     * Renders more compact panel
     */
    Compact(300),
  }
}
