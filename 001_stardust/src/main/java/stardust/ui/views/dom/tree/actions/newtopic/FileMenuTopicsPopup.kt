/*
 * Action group for the new-topic submenu, with its label chosen by standalone Writerside versus
 * plugin mode.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.WritersideStandaloneIdeChecker
import stardust.util.StardustBundle

internal class FileMenuTopicsPopup : NonTrivialActionGroup() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.text = when (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
      true -> StardustBundle.message("group.Writerside.NewTopicPopup.text")
      false -> StardustBundle.message("group.Writerside.NewTopicPopup.text.pluginMode")
    }
    // Set after super.update, so this overrides whatever visibility the base group chose: shown
    // only when the current product exists and is not a library.
    e.presentation.isEnabledAndVisible = e.currentProductButNotLibrary() != null
  }
}
