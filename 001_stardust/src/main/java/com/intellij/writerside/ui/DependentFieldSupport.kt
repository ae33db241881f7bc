/*
 * Keeps one text field derived from another through computeDependent, using two document listeners
 * that share the modifiedByUser and insideUpdate flags. While the dependent text equals the
 * computed value, it is drawn in the disabled label color. Once it differs, it is drawn in the
 * normal color and stops being rewritten. Call install once to set the first value and attach the
 * listeners.
 */
package com.intellij.writerside.ui

import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import javax.swing.event.DocumentEvent

// The dependent field follows the main field until the user edits it to a different value.
internal class DependentFieldSupport(
    private val mainField: JBTextField,
    private val dependentField: JBTextField,
    private val computeDependent: (String) -> String,
) {
    private var modifiedByUser = false
    /**
     * This is true only while updateDependentField writes the text, so the dependent listener
     * ignores that write.
     */
    private var insideUpdate = false

    fun install() {
        dependentField.text = computeDependent(mainField.text)
        refreshDependentFieldColor()

        mainField.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                updateDependentField()
                // This runs after the update, so if the main field now computes the value the user
                // typed, the flag clears and following resumes.
                refreshModifiedByUser()
            }
        })

        dependentField.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                if (!insideUpdate) {
                    refreshModifiedByUser()
                }
            }
        })
    }

    private fun updateDependentField() {
        if (!modifiedByUser) {
            insideUpdate = true
            dependentField.text = computeDependent(mainField.text)
            insideUpdate = false
        }
    }

    fun refreshModifiedByUser() {
        val wasModified = modifiedByUser
        // The flag comes from comparing texts, not from the fact that an edit happened. Typing
        // back the computed value (for example "abc" when computeDependent lowercases "ABC") makes
        // the field follow again.
        modifiedByUser = computeDependent(mainField.text) != dependentField.text
        // The field is only recolored when the flag flips.
        if (wasModified != modifiedByUser) {
            refreshDependentFieldColor()
        }
    }

    private fun refreshDependentFieldColor() {
        dependentField.foreground = when {
            modifiedByUser -> JBUI.CurrentTheme.Label.foreground()
            else -> JBUI.CurrentTheme.Label.disabledForeground()
        }
    }
}
