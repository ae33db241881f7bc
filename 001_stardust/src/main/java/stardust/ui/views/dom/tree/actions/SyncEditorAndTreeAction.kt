/*
 * Toolbar action that syncs in either direction between the product tree and the editor. When the
 * tree component has focus, it opens the single selected TOC element in the editor. Otherwise it
 * hands the same event to ScrollProductTreeToFileAction, which reveals the current editor file in
 * the tree. RightAligned is the same action marked for the right side of a toolbar.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.fileEditor.FileEditorManager
import stardust.ui.tocTree.IStardustProductTree
import stardust.util.StardustBundle
import stardust.util.Utils

open class SyncEditorAndTreeAction : AnAction(
    StardustBundle.message("ui.sync.tree.and.editor"),
    StardustBundle.message("ui.sync.tree.and.editor.desc"),
    AllIcons.General.Locate
) {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = isEnabledFor(e)
    }

    private fun isEnabledFor(e: AnActionEvent): Boolean {
        val project = e.project ?: return false
        val selectedTocElementsExist = (e.getData(IStardustProductTree.TocTreeSelection.DATA_KEY_TOC_TREE_SELECTION) as? IStardustProductTree.TocTreeSelection)?.selectedTocElements?.isNotEmpty() == true
        val editorIsNotEmpty = FileEditorManager.getInstance(project).selectedFiles.isNotEmpty()
        // Enabled when either side has something to sync: an open file, or a non-empty tree
        // selection.
        return editorIsNotEmpty || selectedTocElementsExist
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val project = anActionEvent.project ?: return
        val component = anActionEvent.component() ?: return
        val selectedFiles = FileEditorManager.getInstance(project).selectedFiles

        if (component.hasFocus()) {
            val selection = anActionEvent.theOnlySelectedToc() ?: return
            // The choice depends on the first selected editor file having the tree extension,
            // compared case-insensitively. For example, an active 'main.TREE' leads to
            // openSelfInEditor, while 'intro.md' or no open file leads to openInEditor.
            if (selectedFiles.isNotEmpty() && "tree".equals(Utils.getExtension(selectedFiles[0].name), ignoreCase = true)) {
                selection.openSelfInEditor()
            } else {
                selection.openInEditor()
            }
        } else {
            // A fresh instance receives this event, so it reads the same data context and tree
            // opener.
            ScrollProductTreeToFileAction().actionPerformed(anActionEvent)
        }
    }

    class RightAligned : SyncEditorAndTreeAction(), RightAlignedToolbarAction
}
