/*
 * Wraps a per-element operation as a tree action that runs the given consumer on each selected TOC
 * element. `update` enables it only while at least one element is selected.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import java.util.function.Consumer
import javax.swing.Icon
import stardust.project.dom.config.items.trees.TocElement

class PopupTreeAction(label: String, icon: Icon, private val action: Consumer<TocElement>) :
    AnAction(label, label, icon) {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.selectedTocElements().isNotEmpty()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // All consumer calls share one write command, so the changes to every selected element
        // form one undoable step.
        WriteCommandAction.runWriteCommandAction(e.project) {
            for (el in e.selectedTocElements()) {
                action.accept(el)
            }
        }
    }
}
