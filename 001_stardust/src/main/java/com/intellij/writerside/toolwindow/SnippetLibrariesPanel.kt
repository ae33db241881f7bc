/*
 * Builds the snippet libraries panel for one help module: a titled toolbar on top and an
 * asynchronously loaded TOC tree in the center. The tree's empty text first shows a "searching"
 * line. It is rebuilt once a project-wide scan for unused libraries reports back. When libraries
 * are found, the rebuilt text offers a link to add them. Unless the user has dismissed it before,
 * an info banner is also docked at the bottom. Dismissal is remembered per project through
 * PropertiesComponent.
 */
package com.intellij.writerside.toolwindow

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.InlineBanner
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.writerside.toolwindow.sniplibs.AddExistingLibrariesAction
import com.intellij.writerside.toolwindow.sniplibs.ExistingLibrariesProvider
import com.intellij.writerside.toolwindow.sniplibs.ExistingLibrariesProvider.Companion.countItems
import com.intellij.writerside.toolwindow.sniplibs.NewLibraryAction
import com.intellij.writerside.toolwindow.sniplibs.NewLibraryActionGroup
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.jvm.JvmStatic
import stardust.project.HelpModule
import stardust.ui.tocTree.IStardustProductTree
import stardust.ui.tocTree.SnippetLibraryViewDeleteProvider
import stardust.ui.tocTree.TocTreeAsyncView
import stardust.ui.tocTree.TocTreeCollapseAllAction
import stardust.ui.tocTree.TocTreeExpandAllAction
import stardust.ui.tocTree.createLibraryTreePopup
import stardust.ui.views.dom.tree.actions.SyncEditorAndTreeAction
import stardust.util.StardustBundle

/**
 * Place identifier handed to the action toolbar below.
 */
private const val MY_TOOLBAR_PLACE = "WRS.SnippetLibraries.Toolbar"

/**
 * For example, module "guide" maps to "guide_libraries".
 */
internal fun String.getSnippetLibraryName(): String = SnippetLibrariesPanel.getSnippetLibraryNameForModule(this)

internal class SnippetLibrariesPanel internal constructor(parentDisposable: Disposable, module: HelpModule)
  : WrsTopicsPanel(), Disposable {
  private val myToolbarPanel: JComponent
  internal val tocTree: IStardustProductTree
  override val productId: String
  private val moduleName: String

  init {
    // The panel is disposed together with parentDisposable; its own dispose does nothing.
    Disposer.register(parentDisposable, this)

    moduleName = module.name
    // The suffixed name serves as the tree's product id, and isForModule matches modules against
    // it.
    productId = moduleName.getSnippetLibraryName()
    this.tocTree = TocTreeAsyncView(
            this,
            module.ideaProject,
            productId,
            moduleName,
            true,
            { SnippetLibraryViewDeleteProvider(module.ideaProject) },
            ::createLibraryTreePopup,
            { emptyText: StatusText, tree: IStardustProductTree ->
              emptyText.setText(StardustBundle.message("ui.no.snippets"))
              emptyText.appendLine(StardustBundle.message("ui.no.snippets.additional"))
              emptyText.appendLine(StardustBundle.message("ui.add.snippet-library.topic"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
              ) { NewLibraryAction.createLibrariesFromDialog(module.solution, moduleName) }

              emptyText.appendLine(StardustBundle.message("ui.snippet-library.topic.searching"), SimpleTextAttributes.GRAY_ATTRIBUTES, null)

              // Rebuild the empty text once the search for unused libraries has finished
              ExistingLibrariesProvider.get(module.ideaProject).processUnusedLibraries(moduleName) { libsPerModules ->
                emptyText.clear()
                emptyText.setText(StardustBundle.message("ui.no.snippets"))
                emptyText.appendLine(StardustBundle.message("ui.no.snippets.additional"))
                emptyText.appendLine(StardustBundle.message("ui.add.snippet-library.topic"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
                ) { NewLibraryAction.createLibrariesFromDialog(module.solution, moduleName) }

                // The "found" link and the banner appear only if the scan counted at least one
                // library across all modules.
                if (libsPerModules.countItems() > 0) {
                  emptyText.appendLine(StardustBundle.message("ui.snippet-library.topic.found"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
                  ) { AddExistingLibrariesAction.createLibrariesFromDialog(module.solution, moduleName) }

                  // The flag defaults to false, so the banner shows until the user closes it once
                  // in this project.
                  if (!PropertiesComponent.getInstance(module.ideaProject).getBoolean(HIDE_SNIPPET_LIBS_BANNER, false)) {
                    add(createBanner(libsPerModules, module), BorderLayout.SOUTH)
                    // The banner is added after the initial layout, so the panel must be laid out
                    // and painted again.
                    revalidate()
                    repaint()
                  }
                }
              }
            })

    setLayout(BorderLayout())
    myToolbarPanel = createToolbarPanel()
    add(myToolbarPanel, BorderLayout.NORTH)
    add(this.tocTree.scrollPanel, BorderLayout.CENTER)
    // The toolbar starts with a top border; callers can turn it off through setShowTopBorder.
    setShowTopBorder(true)
  }

  override val moduleId get() = moduleName

  override fun dispose() {
  }

  override fun setShowTopBorder(showBorder: Boolean) {
    // A themed one-pixel line on top separates the toolbar from content above; null removes it.
    myToolbarPanel.border =
        if (showBorder) JBUI.Borders.customLineTop(JBUI.CurrentTheme.ToolWindow.borderColor()) else null
  }

  // Two modules match when their suffixed library names are equal, i.e. when their names are
  // equal.
  fun isForModule(module: HelpModule) = productId == module.name.getSnippetLibraryName()

  private fun createToolbarPanel(): JComponent {
    val panel = JPanel().apply { layout = BorderLayout() }
    val title = JLabel(StardustBundle.message("writerside.main.toolwindow.snippet.libraries")).apply {
      // Disabled so the title is drawn in the muted disabled color.
      isEnabled = false
      border = JBUI.Borders.empty(JBUI.CurrentTheme.ToolWindow.headerTabLeftRightInsets())
    }
    panel.add(title, BorderLayout.WEST)
    // The empty center filler keeps the title on the left and pushes the toolbar to the right
    // edge.
    panel.add(JPanel(), BorderLayout.CENTER)
    panel.add(createActionToolbar(), BorderLayout.EAST)
    return panel
  }

  private fun createBanner(
    libsPerModules: Map<String, List<VirtualFile>>,
    module: HelpModule,
  ): JComponent {
    val panel = JPanel(BorderLayout()).apply {
      border = JBUI.Borders.empty(10)
    }

    // The message receives the total library count and the localized panel title as arguments.
    val banner = InlineBanner(
        StardustBundle.message(
            "actions.add-existing-libraries.balloon",
            libsPerModules.countItems(),
            StardustBundle.message("writerside.main.toolwindow.snippet.libraries")
        ),
        EditorNotificationPanel.Status.Info
    )

    banner.addAction(StardustBundle.message("actions.add-existing-libraries.name")) {
      // The banner is closed before the dialog opens, so it is gone whatever the dialog's outcome.
      banner.close()
      AddExistingLibrariesAction.createLibrariesFromDialog(module.solution, module.name)
    }
    banner.setCloseAction {
      // Persisting the flag stops later panels in this project from adding the banner again.
      PropertiesComponent.getInstance(module.ideaProject).setValue(HIDE_SNIPPET_LIBS_BANNER, true)
    }

    panel.add(banner)

    return panel
  }

  private fun createActionToolbar(): ActionToolbarImpl {
    val group = DefaultActionGroup(
        NewLibraryActionGroup.RightAligned(),
        TocTreeExpandAllAction.RightAligned { tocTree },
        TocTreeCollapseAllAction.RightAligned { tocTree },
        SyncEditorAndTreeAction.RightAligned()
    )
    val toolbar = ActionToolbarImpl(MY_TOOLBAR_PLACE, group, true)
    // Targeting the tree makes toolbar actions resolve their context from the tree.
    toolbar.targetComponent = tocTree.tree
    return toolbar
  }

  companion object {
    private const val HIDE_SNIPPET_LIBS_BANNER = "writerside.hide.unused.snippet.libraries.banner"

    @JvmStatic
    fun getSnippetLibraryNameForModule(moduleName: String) = "${moduleName}_libraries"
  }
}
