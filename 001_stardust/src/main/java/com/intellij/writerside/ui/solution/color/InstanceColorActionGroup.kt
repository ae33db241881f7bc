/*
 * Offers a popup menu that lets the user pick a palette color for the selected product in the
 * solution tree. The group shows or hides itself based on whether solution tree actions are
 * available, and its update runs on a background thread. It builds one child action per palette
 * entry, each with its gradient icon and a digit shortcut. Choosing one stores the color, sets the
 * product's icon and publishes a change event.
 */
package com.intellij.writerside.ui.solution.color

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.ui.solution.isSolutionTreeActionAvailable
import com.intellij.writerside.ui.solution.selectedToc
import com.intellij.writerside.ui.solution.setEnabledAndChangeVisibilityIfNotInWindowTitle
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle
import java.awt.event.KeyEvent
import javax.swing.Icon

class InstanceColorActionGroup(private val forCurrentProduct: Boolean) :
    ActionGroup(StardustBundle.message("ui.instance.color"), true) {

    override fun update(e: AnActionEvent) {
        // When forCurrentProduct is true, availability is checked against the current product
        // rather than the tree selection alone.
        e.setEnabledAndChangeVisibilityIfNotInWindowTitle(e.isSolutionTreeActionAvailable(forCurrentProduct))
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // With no event or no selected product, the menu has no entries.
        val toc = e?.selectedToc() ?: return emptyArray()
        return InstanceColor.InstanceIconPalette.gradients.mapTo(mutableListOf()) {
            // Shortcut is the digit key matching the palette index
            InstanceColorAction(toc, InstanceColor.iconByColor(it.value), it.value)
                .apply { registerCustomShortcutSet(KeyEvent.VK_0 + it.key, 0, null) }
        }
            .toTypedArray()
    }

    private class InstanceColorAction(
        private val product: ProductProfile,
        private val icon: Icon,
        private val color: InstanceColor,
    ) : AnAction(" ", null, icon) {
        /**
         * The color is saved first, then the product's in-memory icon is replaced, and only then
         * is the change published so that listeners see the new icon. If the product has no XML
         * element, no event is published.
         */
        override fun actionPerformed(e: AnActionEvent) {
            with(InstanceColorStateManager) { product.manager.project.getInstanceColorStateManager() }
                .setInstanceColor(product, color)
            product.setIcon(icon)
            product.xmlElement?.project?.messageBus?.syncPublisher(HelpSolution.STARDUST_INTERNAL_EVENTS)
                ?.solutionDomItemChanged(product)
        }

        override fun displayTextInToolbar(): Boolean {
            return false
        }
    }
}
