package com.intellij.writerside.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.WithoutOwnBeforeRunSteps
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PathUtil
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import com.intellij.writerside.analytics.WebArchiveUsageCollector
import nebula.util.fastReadActionIfNeeded
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle
import java.nio.file.Path
import javax.swing.JComponent

open class SaveAsZipConfiguration(project: Project,
                                  factory: ConfigurationFactory,
                                  initialProduct: ProductProfile?) : StardustRunConfigurationBase(project,
                                                                                                  factory,
                                                                                                  SaveAsZipState.forProduct(
                                                                                                    initialProduct)),
                                                                     WithoutOwnBeforeRunSteps,
                                                                     PersistentStateComponent<SaveAsZipConfiguration.SaveAsZipState> {

  /**
   * The cast relies on the base class having been built with a SaveAsZipState, which the
   * constructor passes via forProduct.
   */
  private val valuesImpl
    get() = values as SaveAsZipState

  /**
   * The path is stored with forward slashes and converted back on read, so on Windows
   * "C:\docs\out" is saved as "C:/docs/out" and shown again as "C:\docs\out".
   */
  private var systemDependentFolderPath: String
    get() = PathUtil.toSystemDependentName(valuesImpl.folderPath)
    set(value) {
      valuesImpl.folderPath = PathUtil.toSystemIndependentName(value)
    }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    // nullize(true) turns an empty or blank path into null, so such a path skips this block and
    // reaches the ExecutionException.
    systemDependentFolderPath.nullize(true)?.let {
      val targetLocation = Path.of(it)
      return StardustRunProfileState(environment, this, targetLocation)
    }

    throw ExecutionException(StardustBundle.message("SaveAsZipConfiguration.error.target.path.not.set"))
  }

  override fun clone(): RunConfiguration =
    SaveAsZipConfiguration(project, factory, null).also {
      it.loadState(state)
      it.isClone = true
    }

  override fun getConfigurationEditor(): SettingsEditor<SaveAsZipConfiguration> {
    // The event is logged on every request for an editor, not only on the first.
    WebArchiveUsageCollector.logConfigOpened()

    return MyEditor(HelpSolution.getInstance(project))
  }

  override fun loadState(state: SaveAsZipState) {
    values.copyFrom(state)
  }

  override fun suggestedName(): String? {
    // A name is suggested only for a non-empty instance id; for a group it also includes the
    // module name, otherwise just the id.
    values.instanceId?.takeIf { it.isNotEmpty() }?.let { id ->
      return if (values.isGroup) {
        StardustBundle.message("SaveAsZipConfiguration.suggested.configuration.name.group", values.moduleName, id)
      }
      else {
        StardustBundle.message("SaveAsZipConfiguration.suggested.configuration.name", id)
      }
    }

    return null
  }

  /**
   * Returns a fresh object filled from values, so a caller changing it does not alter this
   * configuration.
   */
  override fun getState(): SaveAsZipState =
    SaveAsZipState().also { it.copyFrom(values) }

  class SaveAsZipState : StardustRunConfigurationBase.StardustRunConfigState() {

    companion object {
      fun forProduct(product: ProductProfile?): SaveAsZipState =
        SaveAsZipState().apply { resetInstanceNameAndId(product) }
    }

    /**
     * Starts as an empty string, which getState(executor, environment) treats as unset.
     */
    var folderPath: String? by string("")
  }

  class MyEditor(private val solution: HelpSolution) : SettingsEditor<SaveAsZipConfiguration>() {
    private val instancesCombo: ProductListCombo
    private val folderChooser: TextFieldWithBrowseButton

    init {
      // Collects the build groups of every help module, with modules lacking groups adding none,
      // inside a read action when one is needed.
      instancesCombo = fastReadActionIfNeeded {
        val buildGroups = solution.helpModules.flatMap { it.buildGroups?.items ?: emptyList() }
        ProductListCombo(solution.productList(), buildGroups)
      }.apply {
        renderer = WebArchiveRenderer
      }

      folderChooser = TextFieldWithBrowseButton().apply {
        addBrowseFolderListener(
          solution.ideaProject,
          FileChooserDescriptorFactory.createSingleFolderDescriptor()
            .withTitle(StardustBundle.message("SaveAsZipConfiguration.editor.row.save.browser.title"))
            .withDescription(StardustBundle.message("SaveAsZipConfiguration.editor.row.save.browser.description"))
        )
      }
    }

    /**
     * Built on first createEditor call, after init has created both components it places.
     */
    private val panel: DialogPanel by lazy {
      panel {
        panel {
          row(JBLabel(StardustBundle.message("SaveAsZipConfiguration.editor.row.title").bold())) {}
            .topGap(TopGap.MEDIUM)
            .bottomGap(BottomGap.SMALL)
        }
        panel {
          row(StardustBundle.message("SaveAsZipConfiguration.editor.row.instance")) {
            cell(instancesCombo)
              .columns(36)
              .align(Align.FILL)
          }

          row(StardustBundle.message("SaveAsZipConfiguration.editor.row.save.to")) {
            cell(folderChooser)
              .columns(36)
              .align(Align.FILL)
          }
        }
      }.apply { border = JBUI.Borders.emptyLeft(5) }
    }

    override fun resetEditorFrom(s: SaveAsZipConfiguration) {
      // An id that matches no entry is left to resetFromInstanceId to handle.
      with(ProductListCombo) { instancesCombo.resetFromInstanceId(solution, s.values.instanceId) }

      // Falls back first to the project base path and then to the IDE home path when no folder is
      // stored.
      folderChooser.text = s.systemDependentFolderPath.nullize(true)
                           ?: solution.ideaProject.basePath
                           ?: PathManager.getHomePath()
    }

    override fun applyEditorTo(s: SaveAsZipConfiguration) {
      // Read before the values change, because the new instance id changes what suggestedName
      // returns and the name is refreshed only if it was generated.
      val wasGeneratedName = s.isGeneratedName

      s.values.apply {
        // With nothing selected, the name, id and module become empty strings and isGroup false,
        // so suggestedName then returns null.
        instanceName = instancesCombo.selectedItem?.name.orEmpty()
        instanceId = instancesCombo.selectedItem?.id.orEmpty()
        moduleName = instancesCombo.selectedItem?.module.orEmpty()
        isGroup = instancesCombo.selectedItem?.isGroup ?: false
      }
      // Goes through the setter, so the typed path is stored in system-independent form.
      s.systemDependentFolderPath = folderChooser.text

      if (wasGeneratedName) {
        s.resetToSuggestedName()
      }
    }

    override fun createEditor(): JComponent {
      return panel
    }
  }
}
