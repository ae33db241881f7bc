/*
 * Extension helpers used by the new-topic actions to get a project's help solution and its current
 * product, but only when that product is not a library.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import nebula.util.fastReadActionIfNeeded
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile

internal fun Project.helpSolution(): HelpSolution = HelpSolution.getInstance(this)

internal fun AnActionEvent.currentProductButNotLibrary(): ProductProfile? {
    val project = project ?: return null
    val product = project.helpSolution().currentProduct ?: return null
    // A null library flag counts as not a library. The check runs in a read action when one is
    // needed.
    return product.takeIf { profile -> fastReadActionIfNeeded { profile.isLibrary().value != true } }
}
