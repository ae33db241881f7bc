/*
 * Swing action that is enabled from the start and, when triggered, opens the help page on adding a
 * topic in the system browser.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.ide.BrowserUtil
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

internal class AddTopicHelpAction(name: String?) : AbstractAction(name) {
  init {
    enabled = true
  }

  override fun actionPerformed(e: ActionEvent?) {
    BrowserUtil.browse("https://help.example/writerside/add-a-topic.html")
  }
}
