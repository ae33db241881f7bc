/*
 * Builds a Writerside documentation module from existing Markdown files inside the classic module
 * wizard. Both wizard steps fill one shared ImportSettings instance. The commit method then finds
 * or creates the module at the chosen path and passes its directory to the owning
 * FromMarkdownSourcesTemplate, which reads that same settings object to generate the content. The
 * bundled configOnlyTemplate.zip must be on the classpath, because the constructor dereferences
 * the resource with !!.
 */
package com.intellij.writerside.newproject

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModifiableModuleModel
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.WebModuleType
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ui.configuration.ModulesProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.templates.LocalArchivedTemplate
import com.intellij.platform.templates.TemplateModuleBuilder
import com.intellij.platform.workspace.jps.serialization.impl.ModulePath
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.imports.markdown.wizard.ConfigureInstanceStep
import com.intellij.writerside.imports.markdown.wizard.SelectMdFilesStep
import java.nio.file.Files
import java.nio.file.Paths

class FromExistingSourcesModuleBuilder(val myTemplate: FromMarkdownSourcesTemplate) : TemplateModuleBuilder(
  LocalArchivedTemplate(FromExistingSourcesModuleBuilder::class.java.getResource("/projectTemplates/configOnlyTemplate.zip")!!,
                        FromExistingSourcesModuleBuilder::class.java.classLoader),
  ModuleType.EMPTY,
  emptyList()
) {

  /**
   * Reports the web module type, although the superclass is built with ModuleType.EMPTY; commit
   * uses this type's id when it creates a new module.
   */
  override fun getModuleType(): ModuleType<*> = WebModuleType.getInstance()

  /**
   * The wizard steps edit this one object, and FromMarkdownSourcesTemplate.generateProject reads
   * it afterwards through the builder.
   */
  val settings = ImportSettings()

  override fun createWizardSteps(
    wizardContext: WizardContext,
    modulesProvider: ModulesProvider
  ): Array<ModuleWizardStep> = arrayOf(
    SelectMdFilesStep(wizardContext, settings),
    ConfigureInstanceStep(wizardContext, settings, null)
  )

  override fun commit(
    project: Project,
    model: ModifiableModuleModel?,
    modulesProvider: ModulesProvider?
  ): MutableList<Module> {
    val moduleFile = Paths.get(this.getModuleFilePath())

    val localFs = LocalFileSystem.getInstance()
    // The virtual file system may not know the parent folder yet, so a cached lookup runs first
    // and a refreshing lookup second.
    val moduleDir = localFs.findFileByNioFile(moduleFile.parent)
                    ?: (localFs.refreshAndFindFileByNioFile(moduleFile.parent))
    assert(moduleDir != null) { project }
    moduleDir!!
    val module: Module
    val moduleManager = ModuleManager.getInstance(project)
    // An existing module file is reused: the loaded module with that name is returned, or else the
    // file is loaded. Only a missing file leads to a new module, created under a write action with
    // the module directory as its only content root.
    module = if (Files.exists(moduleFile)) {
      val name = ModulePath.getModuleNameByFilePath(getModuleFilePath())
      moduleManager.findModuleByName(name) ?: moduleManager.loadModule(moduleFile)
    }
    else {
      runWriteAction {
        val createdModule = moduleManager.newModule(getModuleFilePath(), getModuleType().id)
        val modifiableModel = ModuleRootManager.getInstance(createdModule).modifiableModel
        modifiableModel.addContentEntry(moduleDir)
        modifiableModel.commit()
        createdModule
      }
    }

    // Content is generated only after the module exists, for both the reused and the new case.
    myTemplate.generateProject(project, moduleDir)
    return mutableListOf(module)
  }
}
