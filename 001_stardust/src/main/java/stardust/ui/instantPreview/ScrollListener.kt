/*
 * Single-method hook that attaches scroll tracking to an editor showing a given solution file.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.fileEditor.TextEditor
import java.nio.file.Path
import stardust.project.HelpSolution

fun interface ScrollListener {
    fun addToEditor(editor: TextEditor, solution: HelpSolution, file: Path)
}
