package stardust.ui.instantPreview

import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.fileEditor.TextEditor
import stardust.project.HelpSolution
import java.nio.file.Path

/**
 * Provides options for synchronizing the topic source and the rendered instant preview.
 */
internal enum class ScrollType : ScrollListener {
    /**
     * Provides a smooth sync of the topic source/preview visible area.
     */
    CONTINUES_SCROLL {
        // Fires on every visible-area change, so the preview follows each scroll step rather than
        // only discrete actions.
        override fun addToEditor(editor: TextEditor, solution: HelpSolution, file: Path) {
            editor.editor.scrollingModel.addVisibleAreaListener(ContinuesScrollListener(solution, file))
        }
    },

    /**
     * Scrolls to the selected Element after the Editor was clicked
     */
    CLICK {
        // Only mouse clicks trigger a sync; caret moves from the keyboard are ignored.
        override fun addToEditor(editor: TextEditor, solution: HelpSolution, file: Path) {
            editor.editor.addEditorMouseListener(MouseScrollListener(solution, file))
        }
    },

    /**
     * Scrolls to the selected Element after a Caret was set
     */
    KEYBOARD_AND_CLICK {
        // Caret listeners catch both keyboard moves and clicks, since a click also sets the caret.
        override fun addToEditor(editor: TextEditor, solution: HelpSolution, file: Path) {
            editor.editor.caretModel.addCaretListener(CaretScrollListener(solution, file))
        }
    }
}
