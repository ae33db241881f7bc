/*
 * Contract for TOC tree nodes that can be seen as a SimpleNode, resolved back to their DOM element
 * or Include, and flagged as included. A shared helper renders a node whose title is missing.
 */
package stardust.ui.tocTree

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.util.xml.DomElement
import nebula.core.config.product.TocElement
import org.jetbrains.annotations.Nls
import stardust.project.dom.config.items.trees.Include
import stardust.util.StardustBundle

interface ITocElementNode {

  fun asSimpleNode(): SimpleNode

  /**
   * @return null if TocElement unavailable any more.
   */
  fun resolveToDomElement(): DomElement?

  fun resolveIncludeDomElement(): Include?

  val isIncluded: Boolean

  companion object {

    @JvmStatic
    fun handleNoTitle(presentation: PresentationData, @Nls nebulaTitle: TocElement.NebulaTitle?, xmlNotMD: Boolean, isForLibrary: Boolean) {
      // Library nodes show only the title, without the gray warning text or the warning icon added
      // below.
      if (isForLibrary) {
        presentation.clearText()

        presentation.addText(nebulaTitle?.title() ?: "", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        return
      }

      val warning =
        if (xmlNotMD) StardustBundle.message("ITocElementNode.h1.is.missing")
        else StardustBundle.message("ITocElementNode.title.is.missing")

      // Clearing first makes the title and warning replace any text the presentation already held.
      // A null title renders as an empty string, so only the gray warning remains.
      presentation.clearText()

      presentation.addText(nebulaTitle?.title() ?: "", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      presentation.addText(" ", SimpleTextAttributes.GRAY_ATTRIBUTES)
      presentation.addText(warning, SimpleTextAttributes.GRAY_ATTRIBUTES)
      presentation.setIcon(AllIcons.General.BalloonWarning)

    }

  }
}
