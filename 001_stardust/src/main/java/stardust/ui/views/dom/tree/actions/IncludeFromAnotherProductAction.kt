/*
 * An IDE action that includes a table-of-contents element from another product into the current
 * one. Running it first opens a popup of products from the solution's help modules, leaving out
 * the current product. Picking a product opens a second popup of that product's descendants,
 * excluding Include elements. Picking an element calls includeTo with the first selected TOC
 * element as the target, or the current product if nothing is selected. If the chosen element has
 * no id, the user is asked for one before the include. The update method enables the action only
 * when the product list is not empty.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.Consumer
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.Include
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

internal class IncludeFromAnotherProductAction
    : AnAction(StardustBundle.message("ui.include.from.another.product")) {

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val project = anActionEvent.project ?: return
        val solution = HelpSolution.getInstance(project) ?: return
        // Without a component there is no screen point to anchor the popups, so the action stops
        // silently.
        val component = anActionEvent.component() ?: return
        val point = component.locationOnScreen ?: return
        // The same location is passed on to the product consumer, so the element chooser opens at
        // the same spot as the product chooser.
        val location = RelativePoint(point)

        val currentProduct = solution.currentProduct ?: return
        val productConsumer = createProductConsumer(anActionEvent, currentProduct, location)

        val productList = productsWithoutCurrent(solution)

        JBPopupFactory.getInstance()
            .createPopupChooserBuilder(productList)
            .setTitle(StardustBundle.message("ui.select.product.to.include.from"))
            .setResizable(true)
            .setNamerForFiltering { it.displayName }
            .setItemChosenCallback(productConsumer)
            .createPopup()
            .show(location)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // The update method reads the solution model, and it runs on a background thread rather
        // than the UI thread.
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val solution = e.project?.let { HelpSolution.getInstance(it) }
        // When no solution is found, the presentation is left unchanged rather than disabled.
        if (solution != null) {
            val productList = productsWithoutCurrent(solution)
            e.presentation.setEnabled(productList.isNotEmpty())
        }
    }

    // Products from all help modules are concatenated in module order, and only entries equal to
    // the current product are dropped. For example, a single module with products A and B, where B
    // is current, gives [A].
    private fun productsWithoutCurrent(solution: HelpSolution): List<ProductProfile> {
        return solution.helpModules.flatMap { helpModule ->
            helpModule.productList().filter { it != solution.currentProduct }
        }
    }

    private fun createProductConsumer(anActionEvent: AnActionEvent,
                                      currentProduct: ProductProfile,
                                      location: RelativePoint) = Consumer { product: ProductProfile ->
        // Include elements themselves cannot be included again
        val tocElementsList = product.descendants.filter { element -> element !is Include }

        // The element consumer captures this event and the current product, so the target is
        // resolved only after an element is chosen.
        val tocElementConsumer = createTocElementConsumer(anActionEvent, currentProduct)

        JBPopupFactory.getInstance()
            .createPopupChooserBuilder(tocElementsList)
            .setTitle(StardustBundle.message("ui.select.elements.to.include"))
            .setResizable(true)
            .setNamerForFiltering { it.displayName }
            .setItemChosenCallback(tocElementConsumer)
            .createPopup()
            .show(location)
    }

    private fun createTocElementConsumer(anActionEvent: AnActionEvent,
                                         currentProduct: ProductProfile) = Consumer { tocElement: TocElement ->
        val targetElements = anActionEvent.selectedTocElements()
        // The user is prompted only when the id has no string value. The validator built below
        // rejects blank ids and ids that are already used.
        if (tocElement.getId().getStringValue() == null) {
            val project = anActionEvent.project
            val s = Messages.showInputDialog(project,
                StardustBundle.message("ui.specify.the.id.for.0", tocElement.getDisplayName()),
                StardustBundle.message("ui.element.you.selected.is.without.id"), null, null,
                createInputValidator(tocElement, anActionEvent.project))

            // If the dialog is cancelled it returns null, which isEmptyOrSpaces treats as empty,
            // so nothing is included.
            if (StringUtil.isEmptyOrSpaces(s)) {
                return@Consumer
            }
            // The entered id is stored on the element before includeTo runs.
            tocElement.modify(Runnable {
                tocElement.getId().setStringValue(s)
            })
        }
        tocElement.includeTo(if (targetElements.isEmpty()) currentProduct else targetElements[0])
    }

    private fun createInputValidator(tocElement: TocElement,
                                     project: Project?): InputValidator {
        return object : InputValidator {
            /**
             * The check scans the chosen element's own product, not the current one, and skips
             * Include elements. For example, if some element there already has id "intro", typing
             * "intro" shows an error and fails.
             */
            override fun checkInput(s: String): Boolean {
                if (StringUtil.isEmptyOrSpaces(s)) return false
                for (element in tocElement.parentProduct.getDescendants()) {
                    if (element !is Include) {
                        if (s == element.getId().getStringValue()) {
                            Messages.showErrorDialog(project,
                                StardustBundle.message("ui.id.0.already.used.by.1", s, element.getDisplayName()),
                                StardustBundle.message("ui.duplicate.id1"))
                            return false
                        }
                    }
                }
                return true
            }

            /**
             * OK cannot close the dialog while the input is invalid. Each attempt with a duplicate
             * id shows the error dialog again.
             */
            override fun canClose(s: String): Boolean {
                return checkInput(s)
            }
        }
    }
}
