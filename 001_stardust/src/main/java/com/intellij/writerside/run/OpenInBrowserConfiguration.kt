/*
 * Defines a run configuration that pairs a product instance with a web browser and stores both in
 * an OpenInBrowserState. The settings editor loads the stored instance id and browser id into a
 * product combo and a browser selector, then writes the user's choices back, renaming the
 * configuration only when its name was generated. getState() and loadState() copy values in and
 * out of the inherited values object, so persisted state and clones get copies rather than the
 * live object. Each run creates a temporary directory and hands it to StardustRunProfileState.
 */
package com.intellij.writerside.run

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.BrowserSelector
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.writerside.run.ProductListCombo.Companion.resetFromInstanceId
import java.nio.file.Files
import javax.swing.JComponent
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle

class OpenInBrowserConfiguration(
  project: Project,
  factory: ConfigurationFactory,
  initialProduct: ProductProfile?
) : StardustRunConfigurationBase(project, factory, OpenInBrowserState.forProduct(initialProduct)),
    PersistentStateComponent<OpenInBrowserConfiguration.OpenInBrowserState>
{

  class OpenInBrowserState : StardustRunConfigurationBase.StardustRunConfigState() {
    /**
     * Id of the chosen browser, written from BrowserSelector's selected id; when it matches no
     * known browser, the editor falls back to the first active one.
     */
    var browserUUID: String? by string("")

    companion object {
      // The product may be null, as clone() passes null before loading the copied state over it.
      fun forProduct(product: ProductProfile?): OpenInBrowserState {
        val result = OpenInBrowserState()
        result.resetInstanceNameAndId(product)
        return result
      }
    }
  }

  override fun getConfigurationEditor(): SettingsEditor<OpenInBrowserConfiguration> = MyEditor(HelpSolution.getInstance(project))

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    // Each launch gets a fresh temporary directory with this prefix, marked for removal when the
    // JVM exits.
    val tempFolder = Files.createTempDirectory("writerside-run-config")
    tempFolder.toFile().deleteOnExit()

    return StardustRunProfileState(environment, this, tempFolder)
  }

  /**
   * The cast assumes values is the OpenInBrowserState passed to the base constructor.
   */
  private val valuesImpl: OpenInBrowserState get() = values as OpenInBrowserState

  override fun clone(): RunConfiguration {
    // Built with a null product, then overwritten with a copy of this configuration's state, so
    // the clone holds its own state object.
    return OpenInBrowserConfiguration(project, factory, null).also { copy ->
      copy.loadState(state)
      copy.isClone = true
    }
  }

  class MyEditor(
    private val solution: HelpSolution
  ) :
    SettingsEditor<OpenInBrowserConfiguration>() {

    private val instancesCombo = ProductListCombo(solution.productList())
    private val browserSelector = BrowserSelector()

    /**
     * Lazy, so the Swing panel is built on the first createEditor() call, after the combo and
     * selector fields exist.
     */
    private val panel: DialogPanel by lazy {
      panel {
        // Title row: a bold label with no cells.
        row(JBLabel(StardustBundle.message("OpenInBrowserConfiguration.editor.row.title").bold())) {
        }
        row(StardustBundle.message("OpenInBrowserConfiguration.editor.row.instance")) {
          cell(instancesCombo).columns(25)
        }
        row(StardustBundle.message("OpenInBrowserConfiguration.editor.row.browser")) {
          cell(browserSelector.mainComponent)
        }
      }
    }

    override fun resetEditorFrom(s: OpenInBrowserConfiguration) {
      // A null or blank stored id falls back to the solution's current product, then its first
      // product.
      instancesCombo.resetFromInstanceId(solution, s.values.instanceId)
      // With no stored match and no active browser, the selector is left unchanged.
      WebBrowserManager.getInstance().let { manager ->
        manager.findBrowserById(s.valuesImpl.browserUUID) ?: manager.firstActiveBrowser
      }?.also(browserSelector::setSelected)
    }

    override fun applyEditorTo(s: OpenInBrowserConfiguration) {
      // Captured before instanceName changes, since suggestedName() is built from it.
      val renameName = s.isGeneratedName()
      s.valuesImpl.run {
        // With nothing selected, name and id both become empty strings.
        instanceName = instancesCombo.selectedItem?.name.orEmpty()
        instanceId = instancesCombo.selectedItem?.id.orEmpty()
        browserUUID = browserSelector.selectedBrowserId
      }
      if (renameName) {
        // Only a generated name follows the new instance; a name the user chose is kept.
        s.resetToSuggestedName()
      }
    }

    override fun createEditor(): JComponent = panel
  }

  /**
   * Returns a detached copy, so whoever persists or reads it cannot change this configuration's
   * live values.
   */
  override fun getState(): OpenInBrowserState {
    val result = OpenInBrowserState()
    result.copyFrom(values)
    return result
  }


  override fun loadState(state: OpenInBrowserState) {
    // Copies into the existing values object instead of replacing it, which keeps the valuesImpl
    // cast valid.
    values.copyFrom(state)
  }

  /**
   * Null when no instance name is set, e.g. a configuration created with a null product and never
   * applied from the editor.
   */
  override fun suggestedName(): String? {
    val name = values.instanceName
    if (!name.isNullOrEmpty()) {
      return StardustBundle.message("OpenInBrowserConfiguration.suggested.configuration.name", name)
    }
    else {
      return null
    }
  }

}
