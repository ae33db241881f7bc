/*
 * Wizard step that embeds the markdown file selection panel, whose change callback refreshes the
 * wizard buttons. On its first showing, if no files are chosen yet, it opens the source folder
 * chooser, and a false result from the chooser switches the wizard to "cancel".
 */
package com.intellij.writerside.imports.markdown.wizard

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.imports.markdown.ui.SelectMdFilesPanel
import nebula.util.readActionIfNeeded
import stardust.project.HelpModule
import javax.swing.JComponent

class SelectMdFilesStep(
    val wizardContext: WizardContext,
    val settings: ImportSettings,
    val helpModule: HelpModule? = null,
) : ModuleWizardStep() {

    private var firstTime = true
    private val mdPanel = SelectMdFilesPanel(
        settings,
        wizardContext.disposable,
        helpModule?.topicsFolders?.firstOrNull()?.canonicalPath ?: settings.moduleDir?.resolve("topics")?.toString(),
        { wizardContext.requestWizardButtonsUpdate() }
    )

    override fun getComponent(): JComponent {
        mdPanel.panel.border = BORDER
        return mdPanel.panel
    }

    override fun updateStep() {
        // The flag makes the chooser open at most once, even when the user returns to this step.
        if (firstTime) {
            firstTime = false
            if (settings.files.isEmpty())
                readActionIfNeeded {
                    if (!mdPanel.openSourceDirChooser())
                        wizardContext.requestSwitchTo("cancel")
                }
        }
    }

    override fun updateDataModel() {
        mdPanel.panel.apply()
    }

    override fun validate(): Boolean {
        // Applies the panel first so that validation checks the current input. Any message
        // returned fails the step.
        mdPanel.panel.apply()
        return mdPanel.validate().isEmpty()
    }

    companion object {
        /**
         * Zero vertical and 15 horizontal padding, shared with ConfigureInstanceStep.
         */
        val BORDER: JBEmptyBorder = JBUI.Borders.empty(0, 15)
    }
}
