/*
 * Base class for actions that appear in a toolbar as real Swing buttons instead of icons. Each
 * toolbar gets its own button, which carries the presentation text and sends clicks back to the
 * owning action. A default button gets the highlighted style and answers Enter. When it is added
 * to the screen, it takes focus if focus is already on a toolbar that belongs with it.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.ui.JBUI
import java.awt.event.KeyEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.KeyStroke

/**
 * isDefault controls the highlighted style, the Enter binding and the automatic focus request.
 */
abstract class AIButtonActionBase(
    text: String? = null,
    val isDefault: Boolean = false,
) : DumbAwareAction(), CustomComponentAction {

    init {
        // A null text keeps whatever the template presentation already holds.
        if (text != null) templatePresentation.text = text
    }

    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        return object : JButton(presentation.text) {
            init {
                if (isDefault) {
                    putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
                    // JButton's built-in "pressed" and "released" actions normally fire on space;
                    // mapping Enter's press and release to them lets Enter click the button too.
                    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "pressed")
                    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "released")
                }

                putClientProperty("ActionToolbar.smallVariant", true)
                // Adds a 2-pixel empty margin outside the look-and-feel border rather than
                // replacing that border.
                border = JBUI.Borders.compound(JBUI.Borders.empty(2), border)
                // Clicks go back through the action system, so the action's own actionPerformed
                // runs with this toolbar's place.
                addActionListener { ComponentActionUtil.performComponentAction(this, this@AIButtonActionBase, it, place) }
                PresentationUtils.syncEnabledAndVisible(presentation, this)
            }

            /**
             * Focus moves only when the focused component is a toolbar that is either this
             * button's toolbar or aims at the same target component, so the button never pulls
             * focus away from an editor.
             */
            private fun requestFocusIfNeeded() {
                if (!isDefault || !isVisible || !isEnabled) return
                val focusManager = IdeFocusManager.getGlobalInstance()
                val preferredComponent = focusManager.focusOwner as? ActionToolbar ?: return
                val currentToolbar = ActionToolbar.findToolbarBy(this) ?: return
                if (currentToolbar.component === preferredComponent || preferredComponent.targetComponent === currentToolbar.targetComponent) {
                    focusManager.requestFocus(this, true)
                }
            }

            override fun addNotify() {
                // super.addNotify must come first so the button is in the component tree and
                // findToolbarBy can find its parent toolbar.
                super.addNotify()
                requestFocusIfNeeded()
            }
        }
    }

    /**
     * Both overrides make the toolbar show the button's text label, in the smaller font.
     */
    override fun displayTextInToolbar() = true

    override fun useSmallerFontForTextInToolbar() = true
}
