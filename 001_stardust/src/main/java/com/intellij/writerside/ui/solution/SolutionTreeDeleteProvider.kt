/*
 * Deletes a product profile from the solution once the user confirms in a dialog. The target is
 * the selected instance node in the tree when the data context has one, and the solution's current
 * product otherwise. canDeleteElement and deleteElement both find the target through the same
 * lookup, so the action is enabled exactly when deleteElement would find something to remove. The
 * removal, the usage logging and the reset of the current product all run inside one undoable
 * write command.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.writerside.analytics.InstanceUsageCollector
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

class SolutionTreeDeleteProvider(private val project: Project) : DeleteProvider {
    override fun canDeleteElement(dataContext: DataContext): Boolean =
        productProfile(dataContext) != null

    /**
     * Availability is evaluated on a background thread, so canDeleteElement and its productProfile
     * lookup run off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun deleteElement(dataContext: DataContext) {
        val productProfile = productProfile(dataContext) ?: return

        val title = productProfile.productName
        val text = StardustBundle.message("ui.this.will.completely.remove.product.0.continue", productProfile.productName)
        // Only the Yes button returns Messages.OK; choosing No or closing the dialog leaves the
        // profile untouched.
        val confirmed = Messages.showOkCancelDialog(
            project,
            text,
            StardustBundle.message("ui.confirm.remove"),
            StardustBundle.message("yes"), StardustBundle.message("no"),
            StardustIcons.Remove
        ) == Messages.OK

        if (confirmed) {
            // The command is registered for global undo, and its undo label uses the product name,
            // which was read before anything was removed.
            WriteCommandAction
                .writeCommandAction(project)
                .withGlobalUndo()
                .withName(StardustBundle.message("remove.instance.command.name", title))
                .run<RuntimeException> {
                    // The id is read while the profile still exists; a missing id is logged as the
                    // literal string "null".
                    val instanceId = productProfile.id.stringValue ?: "null"

                    // remove the instance
                    checkNotNull(productProfile.originalDeclaration).remove()
                    // The original declaration goes first; if it is null, checkNotNull throws
                    // IllegalStateException, and then neither removal nor logging takes place.
                    productProfile.remove()
                    // After logging, the current product becomes the first remaining product, or
                    // null when no products are left.
                    logDeletion(project, instanceId)

                    // reset current document
                    HelpSolution.getInstance(project).apply { currentProduct = productList().firstOrNull() }
                }
        }
    }

    private fun productProfile(dataContext: DataContext): ProductProfile? {
        val selectedInstanceNode = dataContext.getSelectedInstanceNode()

        return when {
            // A selected instance node wins; without one, the current product is the target, and a
            // null current product disables deletion.
            selectedInstanceNode != null -> selectedInstanceNode.findInstance()
            else -> HelpSolution.getInstance(project).currentProduct
        }
    }

    private fun logDeletion(project: Project, instanceId: String) {
        InstanceUsageCollector.logDelete(project, instanceId)
    }
}
