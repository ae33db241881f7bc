/*
 * Copies an action presentation's visible and enabled properties onto a Swing component by
 * listening for property changes. Other property names are ignored.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.openapi.actionSystem.Presentation
import java.beans.PropertyChangeEvent
import javax.swing.JComponent

object PresentationUtils {
    fun syncEnabledAndVisible(presentation: Presentation, component: JComponent) {
        // Only later changes are copied, so the component's current state is not set when the
        // listener is added.
        presentation.addPropertyChangeListener { evt: PropertyChangeEvent ->
            when (evt.propertyName) {
                "visible" -> {
                    component.isVisible = evt.newValue as Boolean
                }

                "enabled" -> {
                    component.isEnabled = evt.newValue as Boolean
                }
            }
        }
    }
}
