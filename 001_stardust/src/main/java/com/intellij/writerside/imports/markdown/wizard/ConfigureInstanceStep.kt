/*
 * Wizard step that collects instance settings and, when a new project is being created, its name
 * and location. Validation combines the name and path check with a flag that the instance panel's
 * validators set through the callback registered in init. updateDataModel applies the panel into
 * instanceData, writes the project name, directory and storage format into the wizard context, and
 * points a module builder at a module file inside that directory.
 */
package com.intellij.writerside.imports.markdown.wizard

import com.intellij.ide.util.projectWizard.AbstractModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.NamePathComponent
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.components.StorageScheme
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.dsl.builder.Align
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.ui.instance.InstanceSettingsPanel
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.instanceIds
import stardust.project.HelpSolution
import java.nio.file.Path
import javax.swing.JComponent

class ConfigureInstanceStep(
    val wizardContext: WizardContext,
    val settings: ImportSettings,
    solution: HelpSolution?,
) : ModuleWizardStep() {

    val projectFormat = StorageScheme.DIRECTORY_BASED
    private val projectComponent = NamePathComponent.initNamePathComponent(wizardContext).apply {
        setShouldBeAbsolute(true)
    }
    val instanceData: InstanceData get() = settings.instanceData
    private val instanceComponent = InstanceSettingsPanel(
        regularInstanceNotLibrary = true,
        data = instanceData,
        takenIds = solution?.instanceIds() ?: emptyList(),
        fieldsBefore = {
            if (wizardContext.isCreatingNewProject) {
                // The name and path row is shown only when a new project is being created.
                row { cell(projectComponent).align(Align.FILL) }
                separator()
            }
        }
    )

    /**
     * Starts true and is rewritten by the validator callback registered in init.
     */
    private var isComponentValid = true
    override fun getComponent(): JComponent {
        instanceComponent.component.border = SelectMdFilesStep.BORDER
        return instanceComponent.component
    }

    override fun validate(): Boolean {
        // validateAll runs first so that the callback can refresh isComponentValid before it is
        // read.
        instanceComponent.component.validateAll()
        return (
            !wizardContext.isCreatingNewProject ||
            projectComponent.validateNameAndPath(wizardContext, projectFormat == StorageScheme.DEFAULT)
        ) && isComponentValid
    }

    override fun updateDataModel() {
        instanceComponent.component.apply()

        with(projectComponent) {
            val projectDirectory = path

            // Update wizard context
            wizardContext.projectName = nameValue
            wizardContext.projectFileDirectory = projectDirectory
            wizardContext.projectStorageFormat = projectFormat

            val builder = wizardContext.projectBuilder
            if (builder is AbstractModuleBuilder) {
                val writersideModule = "writerside"
                // For a project directory such as /work/docs this gives /work/docs/writerside.iml.
                val moduleImlPath = Path.of(projectDirectory, "$writersideModule.iml")

                builder.name = writersideModule
                builder.setModuleFilePath(FileUtil.toSystemIndependentName(moduleImlPath.toString()))
                // The content root is the module's own directory, through the $MODULE_DIR$ macro.
                builder.setContentEntryPath("file://\$MODULE_DIR\$")
            }
        }
    }

    init {
        instanceComponent.component.registerValidators(wizardContext.disposable) { map ->
            isComponentValid = map.values.isEmpty()
            wizardContext.requestWizardButtonsUpdate()
        }
    }
}
