/*
 * A modal wizard over ModuleWizardStep pages that share one model object. It runs okAction only
 * after an OK exit. Steps talk to the wizard through a WizardContext listener to refresh buttons,
 * move on, or cancel. A cancel requested while the first step is being prepared stops the dialog
 * from showing. The factories build Markdown import wizards around ImportSettings.
 */
package com.intellij.writerside.ui

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.imports.markdown.wizard.ConfigureInstanceStep
import com.intellij.writerside.imports.markdown.wizard.SelectMdFilesStep
import com.intellij.writerside.ui.solution.SolutionTree
import com.intellij.writerside.ui.solution.createInstanceWithImportedFiles
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

class SimpleWizard<TModel : Any> private constructor(
    @NlsContexts.DialogTitle title: String,
    project: Project?,
    val model: TModel,
    val okAction: () -> Unit
) : AbstractWizard<ModuleWizardStep>(title, project) {
    val context: WizardContext = WizardContext(project, disposable)

    /**
     * This is set when a step asks for CANCEL through the context, and show checks it before
     * opening the dialog.
     */
    private var wasCancelled = false

    init {
        isModal = true
        init()

        context.addContextListener(object : WizardContext.Listener {
            override fun buttonsUpdateRequested() {
                updateWizardButtons()
            }

            override fun nextStepRequested() {
                // This advances only when the current step validates.
                if (canGoNext()) proceedToNextStep()
            }

            override fun switchToRequested(placeId: String) {
                if (placeId == CANCEL) {
                    wasCancelled = true
                    close(CANCEL_EXIT_CODE)
                }
            }
        })
    }

    override fun dispose() {
        // Each step releases its UI before the base dialog is disposed.
        mySteps.forEach {
            @Suppress("UnstableApiUsage")
            it.disposeUIResources()
        }
        super.dispose()
    }

    override fun updateStep() {
        super.updateStep()
        updateWizardButtons()
    }

    override fun canGoNext() = currentStepObject.validate()

    override fun getHelpID() = currentStepObject.helpId

    override fun proceedToNextStep() {
        // The leaving step writes into the model before the base class moves on, so the next
        // step's updateStep reads current data.
        currentStepObject.onStepLeaving()
        currentStepObject.updateDataModel()
        super.proceedToNextStep()
        currentStepObject.updateStep()
    }

    fun showAndDoOkAction() {
        // showAndGet returns true only on an OK exit, so a cancel, including the CANCEL request,
        // skips okAction.
        if (showAndGet()) okAction()
    }

    @Deprecated(
        message = "Should not be called directly. Call showAndGet or showAndDoOkAction."
    )
    override fun show() {
        // The first step is prepared here, and that can request CANCEL, so wasCancelled is checked
        // only afterwards.
        updateStep()
        currentStepObject.updateStep()

        if (!wasCancelled) super.show()
    }

    companion object {
        const val CANCEL = "cancel"

        @JvmStatic
        internal fun createInstanceFromMdFiles(tree: SolutionTree): SimpleWizard<ImportSettings> {
            val solution = tree.solution
            val project = solution.ideaProject
            val settings = ImportSettings().also { settings ->
                settings.moduleDir = tree.solution.currentProduct?.module?.moduleNioFile?.parent
            }

            return SimpleWizard(StardustBundle.message("ui.wizard.fromExistingMd.title"), project, settings) {
                settings.createInstanceWithImportedFiles(solution, project, tree)
            }.apply {
                addStep(SelectMdFilesStep(context, settings))
                addStep(ConfigureInstanceStep(context, settings, solution))
            }
        }

        @JvmStatic
        internal fun importMdFilesToInstance(
            instance: ProductProfile,
            nestedToToc: TocElement? = null
        ): SimpleWizard<ImportSettings> {
            // This throws IllegalStateException when the instance has no help module.
            val module = instance.helpModule ?: error("Instance without module")

            val settings = ImportSettings().also { settings ->
                settings.moduleDir = module.root.toNioPath()
            }
            // If nestedToToc is null, the imported topics are added under the instance itself.
            val parent = nestedToToc ?: instance

            return SimpleWizard(StardustBundle.message("ui.wizard.fromExistingMd.title"), module.ideaProject, settings) {
                settings.importMdFiles(instance)
                    .addToToc(parent, false)
            }.apply {
                // Only the file selection step is added, because the target instance is given
                // rather than configured.
                addStep(SelectMdFilesStep(context, settings, instance.helpModule))
            }
        }
    }
}
