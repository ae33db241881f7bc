/*
 * Turns a mouse click in an editor into a document offset and passes it, with this listener's file
 * and solution, to the project's ScrollListenerService.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseListener

import java.nio.file.Path

import stardust.project.HelpSolution

internal class MouseScrollListener(val solution: HelpSolution, val file: Path) : EditorMouseListener {
  /**
   * Looked up from the project on every access rather than cached.
   */
  private val scrollService: ScrollListenerService
    get() = ScrollListenerService.get(solution.ideaProject)

  override fun mouseClicked(event: EditorMouseEvent) {
    val point = event.mouseEvent.point
    val newLineOffset = event.editor.logicalPositionToOffset(event.editor.xyToLogicalPosition(point))
    scrollService.handleScrollEvent(file, solution, newLineOffset)
  }
}
