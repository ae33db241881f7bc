/*
 * Forwards each caret move in one file's editor to the project's scroll listener service as a
 * document offset.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import java.nio.file.Path
import stardust.project.HelpSolution

class CaretScrollListener(
  val solution: HelpSolution,
  @Suppress("MemberVisibilityCanBePrivate") val file: Path,
) : CaretListener {

  /**
   * Resolved on every access rather than cached, so each event reaches the service of the
   * solution's current project.
   */
  private inline val scrollService: ScrollListenerService get() = ScrollListenerService[solution.ideaProject]

  override fun caretPositionChanged(event: CaretEvent) {
    val newLineOffset = event.editor.caretModel.offset
    scrollService.handleScrollEvent(file, solution, newLineOffset)
  }
}
