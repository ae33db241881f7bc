/*
 * Provides the action that adds a topic file to a product's table of contents when that file is
 * not already placed there. Both `update` and `actionPerformed` resolve the product from the
 * panel's product id and the event's project. They then compare every non-library topic of the
 * project with the set of container files already reachable under that product. The action is
 * enabled only when at least one topic falls outside that set. When run, it offers those topics in
 * a popup, inserts the chosen one relative to the first selected TOC element, and refreshes editor
 * notifications for untitled topics.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.internal.statistic.eventLog.util.StringUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotifications
import com.intellij.ui.awt.RelativePoint
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.topic.PresentableTopic
import stardust.ui.topic.TopicPopup
import stardust.util.StardustBundle

/**
 * Adds article file to the TOC
 */
internal class LinkTopicFileToTocAction(
    private val nested: Boolean = false,
) : AnAction(StardustBundle.message("ui.link.topic.files.to.toc")) {

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = isEnabled(e)
    }

    fun isEnabled(e: AnActionEvent): Boolean {
        val panelProductId = e.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) ?: return false
        val project = e.project ?: return false
        val product = HelpSolution.getInstance(project).getProductById(panelProductId) ?: return false
        val topicFilesInCurrentInstance = topicFilesInCurrentInstance(product)
        // Enabled as soon as one project topic's file is missing from the product's set, so a
        // product that already holds every topic file disables the action.
        return allTopicFiles(project).any { it.file !in topicFilesInCurrentInstance }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val panelProductId = e.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) ?: return
        val project = e.project ?: return
        val product = HelpSolution.getInstance(project).getProductById(panelProductId) ?: return
        // Without a component there is no screen location to anchor the popup to, so nothing
        // happens.
        val locationOnScreen = e.component()?.locationOnScreen ?: return
        val point = RelativePoint(locationOnScreen)

        val topicFilesInCurrentInstance = topicFilesInCurrentInstance(product)
        val forPopup = allTopicFiles(project).filter { it.file !in topicFilesInCurrentInstance }

        TopicPopup.selectExistingArticleOrImport(point, project, product,
                title = StardustBundle.message("ui.select.topic.to.add"), forPopup)
            .thenApply { article ->
                val selection = e.selectedTocElements()
                val instance = HelpSolution.getInstance(project)
                // When nothing is selected, `firstOrNull()` passes null as the anchor element, and
                // `nested` decides whether the topic goes under that anchor.
                instance.insertArticleToToc(product, article!!, selection.firstOrNull(), nested)
                val file = article.containerFile
                // Notifications are refreshed only when the inserted topic's title is empty or
                // blank and it has a backing file.
                if (StringUtil.isEmptyOrSpaces(article.getTitle(product)) && file != null) {
                    EditorNotifications.getInstance(project).updateNotifications(file)
                }
            }
    }

    /**
     * `update` runs on a background thread, so the scan over all topics in `isEnabled` stays off
     * the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    /**
     * Descendants without a base topic, or whose base topic has no container file, are left out of
     * the set.
     */
    private fun topicFilesInCurrentInstance(product: ProductProfile): Set<VirtualFile> =
        product.getInDepthDescendants(product).mapNotNull { it.baseTopic?.containerFile }.toSet()

    /**
     * `!= true` keeps topics whose article instance is null as well as those explicitly not in a
     * library.
     */
    private fun allTopicFiles(project: Project): List<PresentableTopic> {
        return HelpSolution.getInstance(project)
            .topicList()
            .filter { it.getArticleInstance(project)?.isLibrary != true }
    }

}
