/*
 * Reveals the file open in the editor inside the product tree. For a file with the tree extension,
 * it resolves the XML tag under the caret to a TocElement and opens the tree at that element's id.
 * For any other file, it opens the tree at the file name.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomUtil
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle
import stardust.util.Utils

class ScrollProductTreeToFileAction : AnAction(StardustBundle.message("ui.sync.editor.and.tree")) {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val opener = e.treeOpener() ?: return

        val selectedFiles = FileEditorManager.getInstance(project).selectedFiles
        if (selectedFiles.isEmpty()) return
        // Only the first selected editor file is considered.
        val selectedFile = selectedFiles[0].name
        if ("tree".equals(Utils.getExtension(selectedFile), ignoreCase = true)) {
            val editor = EditorUtil.getEditorEx(
                FileEditorManager.getInstance(project).getSelectedEditor(selectedFiles[0])
            ) ?: return
            val currentFile = PsiManager.getInstance(project).findFile(selectedFiles[0]) ?: return
            val currentElement = currentFile.findElementAt(editor.caretModel.offset)
            // Passing strict as false lets the caret element itself count when it is already a
            // tag.
            val tocElementTag = PsiTreeUtil.getParentOfType(currentElement, XmlTag::class.java, false)
            val domElement = DomUtil.getDomElement(tocElementTag)
            // A caret outside a TOC entry, or an entry without an id value, leaves the tree
            // untouched.
            if (domElement !is TocElement) return
            val topic = domElement.id.stringValue ?: return
            opener.tryOpenTreeAt(topic)
        } else {
            opener.tryOpenTreeAt(selectedFile)
        }
    }
}
