/*
 * Contract for the instant preview panel, which follows the active editor, can pin one article,
 * scroll to an element and reload; createForSolution always builds an InstantPreviewPanel.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.fileEditor.TextEditor
import javax.swing.JComponent
import stardust.project.HelpSolution

interface IStardustInstantPreview {
  companion object {
    /**
     * Query strings that select the preview's light or dark theme.
     */
    const val LIGHT_QUERY = "theme=light"
    const val DARK_QUERY = "theme=dark"

    @JvmStatic
    fun createForSolution(solution: HelpSolution): IStardustInstantPreview =
      InstantPreviewPanel(solution)
  }

  /**
   * returns only content of the panel
   */
  val jComponent: JComponent

  val isPinned: Boolean

  @Deprecated("")
  fun onProductSelectionChanged()

  fun onActiveEditorChanged(editor: TextEditor)

  fun scrollToElement(id: String, scrollToPosition: String)

  fun pinCurrentArticle()

  fun unpin()

  fun refreshBrowser()
}
