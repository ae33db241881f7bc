/*
 * Opens the online help in the browser. The link comes from the message bundle and depends on
 * whether the running IDE's version name contains "Writerside", with one link for the standalone
 * IDE and another for the plugin.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationInfo
import stardust.util.StardustBundle

class OpenWritersideHelpAction: AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val ideName = ApplicationInfo.getInstance().versionName
        // The check is a case-sensitive substring test on the version name.
        if (ideName.contains("Writerside")) {
            BrowserUtil.browse(StardustBundle.message("action.Writerside.Open.Help.standalone.link"))
        } else {
            BrowserUtil.browse(StardustBundle.message("action.Writerside.Open.Help.plugin.link"))
        }
    }
}
