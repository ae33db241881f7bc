/*
 * Shown as a menu entry labelled with a product profile's name and id, this action makes that
 * profile the current product of the project's HelpSolution. It then asks the main tool window to
 * open its tree at the topic.
 */
package stardust.project.dom.inspections.content

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile

internal class JumpToTopicInInstanceAction(val topicId: String, val instance: ProductProfile, val project: Project) : AnAction(instance.name + " (" + instance.id + ")") {
    override fun actionPerformed(e: AnActionEvent) {
        with(HelpSolution.getInstance(project)) {
            currentProduct = instance
            mainToolWindowManager.tryOpenTreeAt(topicId)
        }
    }
}
