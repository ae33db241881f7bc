/*
 * Builds the "Export to" popup submenu for the TOC selected in the solution tree. For each of PDF
 * and ZIP it lists that product's existing run configurations, or a single entry that creates one
 * if there are none. getChildren rebuilds the list each time it is called from the project's
 * current run configurations, in this order: a labelled separator, the PDF entries, the ZIP
 * entries, a plain separator and an entry that opens the run configuration editor. Existing
 * entries and confirmed new ones both run through launchRunConfiguration, which registers, selects
 * and executes the settings.
 */
package com.intellij.writerside.run

import com.intellij.execution.Executor
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.EditConfigurationsDialog
import com.intellij.execution.impl.RunDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.writerside.ui.solution.isSolutionTreeActionAvailable
import com.intellij.writerside.ui.solution.selectedToc
import com.intellij.writerside.ui.solution.setEnabledAndChangeVisibilityIfNotInWindowTitle
import org.jetbrains.annotations.Nls
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle

class ExportToActionGroup(val forCurrentProduct: Boolean) :
  ActionGroup(StardustBundle.message("ExportToActionGroup.label"), true) {

  init {
    templatePresentation.icon = AllIcons.ToolbarDecorator.Export
  }

  /**
   * Visibility and enabled state come from whether a solution-tree action is available, with
   * forCurrentProduct passed through.
   */
  override fun update(e: AnActionEvent) {
    e.setEnabledAndChangeVisibilityIfNotInWindowTitle(e.isSolutionTreeActionAvailable(forCurrentProduct))
  }

  /**
   * The group updates on a background thread, while its child actions below update on the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // Without an event, a project or a selected TOC, no children are returned, so even the
    // separators and the edit entry are missing.
    e ?: return emptyArray()
    val project = e.project ?: return emptyArray()
    val product = e.selectedToc() ?: return emptyArray()

    val runManager = RunManager.getInstance(project)

    // Only Writerside run configurations are kept; the reified checks below then narrow them by
    // configuration type and by product.
    val settings: List<RunnerAndConfigurationSettings> = runManager.allSettings.filter { it.configuration is StardustRunConfigurationBase }
    val result: MutableList<AnAction> = mutableListOf(Separator.create(StardustBundle.message("ExportToActionGroup.label")))
    val buildPdf = settings
      .filter { it.isStardustActionForProduct<BuildPdfConfiguration>(product) }
      .map(::LaunchRunConfigAction)
    // Example: two PDF configurations for this product give two launch entries and no create
    // entry, while zero give just the create entry.
    if (buildPdf.isEmpty()) {
      result += CreateNewRunConfigAction(
        StardustBundle.message("WritersideRunConfigurationBase.default.pdf.name"),
        runManager,
        StardustRunConfigurationType.BuildPdf,
        product,
      ) { settings ->
        val shouldFire =
          RunDialog.editConfiguration(settings.configuration.project, settings, StardustBundle.message("ExportToActionGroup.edit.configurations.settings.dialog.title"),
                                      DefaultRunExecutor.getRunExecutorInstance())
        // The new settings are added to the run manager only here, through launchRunConfiguration,
        // and only when the dialog returns true.
        if (shouldFire) runManager.launchRunConfiguration(settings)
      }
    }
    else result += buildPdf
    val saveAsZips = settings.filter {
      it.isStardustActionForProduct<SaveAsZipConfiguration>(product)
    }.map(::LaunchRunConfigAction)
    if (saveAsZips.isEmpty()) {
      result += CreateNewRunConfigAction(
        StardustBundle.message("ExportToActionGroup.create.new.save.as.zip.label"),
        runManager,
        StardustRunConfigurationType.SaveAsZip,
        product,
      ) { settings ->
        val shouldFire =
          RunDialog.editConfiguration(settings.configuration.project, settings, StardustBundle.message("ExportToActionGroup.edit.configurations.settings.dialog.title"),
                                      DefaultRunExecutor.getRunExecutorInstance())
        if (shouldFire) runManager.launchRunConfiguration(settings)
      }
    }
    else result += saveAsZips
    result += Separator.create()
    result += EditConfigurationsAction(project)
    return result.toTypedArray()
  }

  private class LaunchRunConfigAction(
    private val settings: RunnerAndConfigurationSettings
  ) : AnAction(settings.configuration.name, null, settings.configuration.icon) {
    override fun update(e: AnActionEvent) {
      // Entries for OpenInBrowser configurations are shown but disabled.
      e.presentation.isEnabled = settings.configuration !is OpenInBrowserConfiguration
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
      val project = settings.configuration.project
      val runManager = RunManager.getInstance(project)
      runManager.launchRunConfiguration(settings)
    }
  }

  private class CreateNewRunConfigAction(
    @Nls actionName: String,
    private val runManager: RunManager,
    private val factory: ConfigurationFactory,
    private val product: ProductProfile,
    private val performer: (RunnerAndConfigurationSettings) -> Unit,
  ) : AnAction(actionName, null, null) {
    override fun update(e: AnActionEvent) {
      // A create entry built with the OpenInBrowser factory is shown but disabled.
      e.presentation.isEnabled = factory != StardustRunConfigurationType.OpenInBrowser
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
      // The configuration starts with the factory's name, is then bound to the product and renamed
      // to its suggested name, and only after that is handed to performer.
      val settings: RunnerAndConfigurationSettings = runManager.createConfiguration(factory.name, factory)
      with(settings.configuration as StardustRunConfigurationBase) {
        setForProduct(product)
        resetToSuggestedName()
      }
      performer(settings)
    }
  }


  private class EditConfigurationsAction(private val project: Project) :
    AnAction(StardustBundle.message("ExportToActionGroup.edit.configurations.label")) {
    override fun actionPerformed(e: AnActionEvent) {
      EditConfigurationsDialog(project).show()
    }
  }

  companion object {
    /**
     * True only when the configuration is of type RC and reports that it is for the given product;
     * any other type or product gives false.
     */
    private inline fun <reified RC: StardustRunConfigurationBase> RunnerAndConfigurationSettings.isStardustActionForProduct(product: ProductProfile) =
      (configuration as? RC)?.isForProduct(product) == true

    private fun RunManager.launchRunConfiguration(
      settings: RunnerAndConfigurationSettings,
      executor: Executor = DefaultRunExecutor.getRunExecutorInstance(),
    ) {
      // The settings are added and made the selected configuration before they run, with the
      // default run executor unless another executor is passed.
      addConfiguration(settings)
      selectedConfiguration = settings
      ProgramRunnerUtil.executeConfiguration(settings, executor)
    }
  }
}
