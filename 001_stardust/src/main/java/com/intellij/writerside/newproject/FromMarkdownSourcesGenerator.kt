/*
 * Offers the from-Markdown import as a project generator in the new-project dialog. Its peer holds
 * the ImportSettings and builds a SelectMdFilesPanel over them on first use. It also reports each
 * panel change to registered listeners as a valid or invalid state. The generateProject method
 * then unzips the bundled config-only template into the base directory and imports the selected
 * files with those settings.
 */
package com.intellij.writerside.newproject

import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.writerside.WritersideStandaloneIdeChecker
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.imports.markdown.ui.SelectMdFilesPanel
import com.intellij.writerside.newproject.standalone.StandaloneIdeProjectGenerator
import stardust.project.generateProject
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon
import javax.swing.JComponent

open class FromMarkdownSourcesGenerator :
  WebProjectTemplate<ImportSettings>(),
  StandaloneIdeProjectGenerator<ImportSettings> {

  override fun getName(): String = StardustBundle.message("ui.projectTemplates.fromExistingMd.label.standalone.ide")

  override fun getDescription(): String = StardustBundle.message("ui.projectTemplates.fromExistingMd.description")

  /**
   * Inside the standalone Writerside IDE the logo is an empty icon; in other IDEs the new-project
   * icon is shown.
   */
  override fun getLogo(): Icon =
    if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) StardustIcons.emptyIconForStandalone()
    else StardustIcons.NewProjectIcon

  override fun getIcon(): Icon {
    return StardustIcons.GenericProductLogo
  }

  override val category: StandaloneIdeProjectGenerator.Category = StandaloneIdeProjectGenerator.Category.MAIN

  /**
   * Sets this generator's position among the generators of the MAIN category.
   */
  override val sortOrderWithinCategory: Int = 30

  override val standaloneIdeSpecificLabel: String
    get() = StardustBundle.message("ui.projectTemplates.fromExistingMd.label.standalone.ide")

  override fun generateProject(
    project: Project,
    baseDir: VirtualFile,
    settings: ImportSettings,
    module: Module
  ) {
    // The directory returned by the unzip, not baseDir itself, is passed on as the module root.
    val moduleRoot = unzipBundledTemplate("/projectTemplates/configOnlyTemplate.zip", baseDir)
    settings.generateProject(project, baseDir, moduleRoot)
  }

  override fun createPeer(): ProjectGeneratorPeer<ImportSettings> = FromMarkdownSourcesGeneratorPeer()


  private class FromMarkdownSourcesGeneratorPeer : ProjectGeneratorPeer<ImportSettings> {
    private val mySettings = ImportSettings()

    private val myDisposable: Disposable = Disposer.newDisposable()
    // Created on first access from getComponent, validate or isBackgroundJobRunning, with
    // myDisposable as its parent so the panel is released along with it.
    private val mySelectMdFilesPanel by lazy {
      createMainPanel(myDisposable)
    }

    private val myListeners = mutableListOf<ProjectGeneratorPeer.SettingsListener>()

    override fun getSettings(): ImportSettings = mySettings

    override fun buildUI(settingsStep: SettingsStep) {
      // The peer's disposable is tied to the wizard's lifetime only when the settings step
      // supplies a context that has a disposable.
      settingsStep.context?.disposable?.let {
        Disposer.register(it, myDisposable)
      }
    }

    override fun getComponent(): JComponent = mySelectMdFilesPanel.panel

    override fun validate(): ValidationInfo? {
      // Only the first problem the panel reports is shown; null means the settings are valid.
      return mySelectMdFilesPanel.validate().firstOrNull()
    }


    private fun createMainPanel(parentDisposable: Disposable): SelectMdFilesPanel {
      // Here settings is getSettings(), so the panel edits mySettings directly and calls
      // fireStateChanged on each change. The starting path comes from moduleDir when it is set.
      return SelectMdFilesPanel(settings, parentDisposable, settings.moduleDir?.toString(), ::fireStateChanged, SelectMdFilesPanel.SizeOptions.Compact)
    }

    // Tells the dialog whether the panel is still walking the chosen files.
    override fun isBackgroundJobRunning(): Boolean {
      return mySelectMdFilesPanel.isTraverseInProgress()
    }

    private fun fireStateChanged() {
      val isValid = validate() == null
      // Walks a copy of the list, so a listener that registers another listener while being
      // notified does not change the list being iterated.
      myListeners.toList().forEach {
        it.stateChanged(isValid)
      }
    }

    override fun addSettingsListener(listener: ProjectGeneratorPeer.SettingsListener) {
      myListeners.add(listener)
    }
  }
}
