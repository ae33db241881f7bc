/*
 * Supplies the starter template for the standalone IDE's New Project dialog, with its labels,
 * icons, the MAIN category and sort position 10. createPeer gives the dialog a peer that owns a
 * StarterSettings object and a lazily built StarterProjectPanel that edits it, and the peer
 * reports validation results and changes back to the dialog. generateProject then reads those
 * settings to choose between unzipping the bundled config-only template and generating a help
 * instance from it.
 */
package com.intellij.writerside.newproject.standalone

import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.writerside.WritersideStandaloneIdeChecker
import com.intellij.writerside.imports.markdown.StarterSettings
import com.intellij.writerside.newproject.unzipBundledTemplate
import com.intellij.writerside.newproject.unzipBundledTemplateAndRefreshWithModalProgress
import com.intellij.writerside.newproject.ui.StarterProjectPanel

import javax.swing.Icon
import javax.swing.JComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import stardust.project.generateProject
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

/**
 * Starter project generator shown in the main category of the standalone IDE's New Project dialog.
 */
public open class StandaloneStarterProjectGenerator : WebProjectTemplate<Any>(), StandaloneIdeProjectGenerator<Any> {
  private val generatorLabel = StardustBundle.message("ui.projectTemplates.starter.label.standalone.ide")
  private val projectDescription = StardustBundle.message("ui.projectTemplates.starter.description")
  /**
   * Archive name under /projectTemplates/ in resources; both generation paths unzip this same
   * file.
   */
  private val templateZip = "configOnlyTemplate.zip"

  override val category: StandaloneIdeProjectGenerator.Category = StandaloneIdeProjectGenerator.Category.MAIN
  override val sortOrderWithinCategory: Int = 10

  override val standaloneIdeSpecificLabel: String
    get() = StardustBundle.message("ui.projectTemplates.starter.label.standalone.ide")

  /**
   * The standalone Writerside IDE shows an empty placeholder logo, and other IDEs show the
   * new-project icon.
   */
  override fun getLogo(): Icon {
    return if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
      StardustIcons.emptyIconForStandalone()
    }
    else {
      StardustIcons.NewProjectIcon
    }
  }

  override fun getIcon() = StardustIcons.GenericProductLogo

  override fun getName(): String = generatorLabel

  override fun getDescription(): String = projectDescription

  override fun createPeer(): ProjectGeneratorPeer<Any> = StarterProjectGeneratorPeer()

  /**
   * With starter settings, the project is generated from the bundled template, with a help instance
   * only when requested; otherwise the bundled template is unzipped into [baseDir].
   */
  override fun generateProject(project: Project, baseDir: VirtualFile, settings: Any, module: Module) {
    // StarterSettings.generateProject creates the help instance only when createHelpInstance is
    // set, so starter settings always take this branch.
    if (settings is StarterSettings) {
        // runBlocking holds the calling thread until unzipping and generation finish, while the
        // work runs on the IO dispatcher under a background progress indicator.
        runBlocking(Dispatchers.IO) {
          withBackgroundProgress(project, StardustBundle.message("project.generator.progress.title")) {
            // The root returned by the unzip is passed to generateProject as the module root for
            // the help instance.
            val moduleRoot = unzipBundledTemplate("/projectTemplates/$templateZip", baseDir)

            settings.generateProject(project, baseDir, moduleRoot)
          }
        }
    }
    else {
      // Settings of any other type only get the template unzipped into baseDir, with modal
      // progress.
      unzipBundledTemplateAndRefreshWithModalProgress(
        project,
        baseDir,
        "/projectTemplates/$templateZip"
      )
    }
  }

  private class StarterProjectGeneratorPeer : ProjectGeneratorPeer<Any> {
    private val starterSettings: StarterSettings = StarterSettings()
    /**
     * Parent disposable of the panel; buildUI registers it under the wizard's disposable, so it is
     * disposed when the wizard closes.
     */
    private val myDisposable: Disposable = Disposer.newDisposable()

    /**
     * Built on first access; getComponent, validate and addSettingsListener all share this one
     * panel over starterSettings.
     */
    private val myPanel = lazy {
      createMainPanel(myDisposable)
    }

    override fun getSettings(): StarterSettings {
      return starterSettings
    }

    override fun buildUI(settingsStep: SettingsStep) {
      settingsStep.context?.disposable?.also {
        Disposer.register(it, myDisposable)
      }
    }

    override fun getComponent(myLocationField: TextFieldWithBrowseButton, checkValid: Runnable): JComponent {
      return myPanel.value.panel
    }

    override fun validate(): ValidationInfo? {
      // Only the first validation error is reported, and null means the settings are valid.
      return myPanel.value.validate().firstOrNull()
    }

    override fun isBackgroundJobRunning(): Boolean = false

    override fun addSettingsListener(listener: ProjectGeneratorPeer.SettingsListener) {
      // After each propagation through the panel's property graph, the listener learns whether the
      // settings now pass validation.
      myPanel.value.propertyGraph.afterPropagation {
        listener.stateChanged(null == validate())
      }
      super.addSettingsListener(listener)
    }

    private fun createMainPanel(parentDisposable: Disposable): StarterProjectPanel {
      val result = StarterProjectPanel(starterSettings, parentDisposable)

      return result
    }
  }
}
