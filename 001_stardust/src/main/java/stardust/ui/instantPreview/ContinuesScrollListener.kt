/*
 * Converts viewport scrolls in one file's editor into a document offset for the scroll listener
 * service, so the preview follows scrolling as well as caret moves.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import java.nio.file.Path
import stardust.project.HelpSolution

class ContinuesScrollListener(
  val solution: HelpSolution,
  @Suppress("MemberVisibilityCanBePrivate") val file: Path,
) : VisibleAreaListener {

  private val scrollService: ScrollListenerService get() = ScrollListenerService[solution.ideaProject]

  override fun visibleAreaChanged(e: VisibleAreaEvent) {
    val syncType = ScrollRegistryService.getInstance().previewScrollToPosition
    // The old rectangle may be null, so the direction helper receives a nullable old top edge and
    // the non-null new one.
    val scrollDirection: ScrollDirection = ScrollDirection.calculateFromOffset(
      oldLine = e.oldRectangle?.y,
      newLine = e.newRectangle.y,
    )
    val point = syncType.takeOffset(scrollDirection, e.newRectangle)
    // The pixel point becomes a logical position and then a character offset, the same unit the
    // caret listener sends.
    val newLineOffset = e.editor.logicalPositionToOffset(e.editor.xyToLogicalPosition(point))
    scrollService.handleScrollEvent(file, solution, newLineOffset)
  }
}
