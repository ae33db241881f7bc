/*
 * Sets up the Writerside tool window, anchored left and available in every project, with tabbed
 * content and an export title action. After indexing has finished it creates the main content and
 * registers it with the help solution, then adds the gear actions and restores the first product
 * selection.
 */
package com.intellij.writerside.toolwindow

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.writerside.run.ExportToActionGroup
import javax.swing.Icon
import stardust.project.HelpSolution
import stardust.ui.icons.StardustIcons

/**
 * Main Writerside tool window.
 */
class MainToolWindowFactory : ToolWindowFactory, DumbAware {
    override fun shouldBeAvailable(project: Project) = true

    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        toolWindow.setDefaultContentUiType(ToolWindowContentUiType.TABBED)
        // Sets both the default and the current UI type so the tool window opens in tabbed mode
        // right away.
        toolWindow.setContentUiType(ToolWindowContentUiType.TABBED, null)
        // hide ID label for the tool window
        toolWindow.component.putClientProperty("HideIdLabel", "true")

        val titleActions = listOf(ExportToActionGroup(true))
        toolWindow.setTitleActions(titleActions)

        // `DumbAware` lets the window open during indexing, but the solution content is built only
        // once indexing is done.
        DumbService.getInstance(project).runWhenSmart {
            val solution: HelpSolution = HelpSolution.getInstance(project)

            val content = MainToolWindowContent(solution, toolWindow)
            // Reading `content.content` builds the Swing tree, which the gear actions and
            // `restoreInitialState` need, so this call must come first.
            toolWindow.contentManager.addContent(content.content)
            solution.hookMainToolWindowContent(content)
            toolWindow.setAdditionalGearActions(content.createToolWindowGearActions())
            content.restoreInitialState()
        }
    }

    override fun getAnchor(): ToolWindowAnchor = ToolWindowAnchor.LEFT
    override fun getIcon(): Icon = StardustIcons.MainToolWindow
}
