/*
 * Shows the preview tool window, registering it first if needed, and widens the main Writerside
 * tool window to a fraction of the IDE frame width. The preview work is queued through the tool
 * window manager's invokeLater, so forcePreviewToolWindow returns before the window exists.
 * Resizing acts at once on the current component widths.
 */
package com.intellij.writerside.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import stardust.ui.instantPreview.InstantPreviewToolWindowFactory

fun Project.forcePreviewToolWindow(forceShow: Boolean = true) {
    val manager = ToolWindowManager.getInstance(this)
    // The lookup and the registration run together in the queued task. A window is registered only
    // when none with this id exists yet, so repeated calls do not register it twice.
    manager.invokeLater {
        val toolWindow = manager.getToolWindow("Writerside Preview")
            ?: registerNewPreviewToolWindow(manager)

        // With forceShow = false the call only guarantees the window is registered.
        if (forceShow && !toolWindow.isVisible) toolWindow.show()
    }

}

fun Project.resizeWrsMainToolWindow() {
    val toolWindow: ToolWindow? = ToolWindowManager.getInstance(this)
        .getToolWindow("Writerside")
    // The assert fires only when assertions are enabled; otherwise the null check below returns
    // quietly.
    assert(toolWindow != null)

    if (toolWindow == null) return

    // The window is made visible, then resized to MAIN_WINDOW_PERCENTAGE (0.2) of the frame width.
    if (!toolWindow.isVisible) toolWindow.show()
    resizeWrsToolWindow(this, "Writerside", MAIN_WINDOW_PERCENTAGE.toDouble())
}

private fun resizeWrsToolWindow(project: Project, toolWindowId: String, portionOfIdeFrame: Double) {
    val toolWindow: ToolWindow? = ToolWindowManager.getInstance(project)
        .getToolWindow(toolWindowId)

    val ideFrame = WindowManager.getInstance().getIdeFrame(project)
    // Without a frame or the window, nothing is resized.
    if (ideFrame == null || toolWindow == null) return

    val ideFrameWidth = ideFrame.component.width
    // Example: a 1500 px frame at 0.2 gives 300 (toInt truncates). If the window is 250 px wide
    // now, it stretches by +50; a negative difference shrinks it.
    val desiredToolWindowWidth = (ideFrameWidth * portionOfIdeFrame).toInt()
    val currentToolWindowWidth = toolWindow.component.width
    (toolWindow as ToolWindowEx).stretchWidth(desiredToolWindowWidth - currentToolWindowWidth)
}


/**
 * The window takes its anchor and icon from InstantPreviewToolWindowFactory, which also supplies
 * the content. Its id matches the lookup id, so later calls find it instead of registering again.
 */
private fun registerNewPreviewToolWindow(manager: ToolWindowManager): ToolWindow {
    val factory = InstantPreviewToolWindowFactory()

    return manager.registerToolWindow(
        RegisterToolWindowTask(
            id = "Writerside Preview",
            anchor = factory.anchor,
            canCloseContent = false,
            icon = factory.icon,
            contentFactory = factory,
        )
    )

}
