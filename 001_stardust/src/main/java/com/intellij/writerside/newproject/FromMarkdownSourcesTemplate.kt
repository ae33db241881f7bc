/*
 * Offers the from-Markdown import as a module-wizard project template backed by
 * FromExistingSourcesModuleBuilder. The builder is created lazily once and returned on every
 * createModuleBuilder call. As a result, the settings its wizard steps fill are the same ones
 * generateProject later reads.
 */
package com.intellij.writerside.newproject

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectTemplate
import stardust.project.generateProject
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

class FromMarkdownSourcesTemplate : ProjectTemplate {
  private val moduleBuilder by lazy {
    FromExistingSourcesModuleBuilder(this)
  }

  override fun getName(): String = StardustBundle.message("ui.projectTemplates.fromExistingMd.label.standalone.ide")

  override fun getDescription(): String = StardustBundle.message("ui.projectTemplates.fromExistingMd.description")

  override fun getIcon(): Icon {
    return StardustIcons.Module
  }

  override fun createModuleBuilder(): ModuleBuilder = moduleBuilder

  @Deprecated("Deprecated in Java", ReplaceWith("ModuleBuilder.validate()"))
  override fun validateSettings(): ValidationInfo? {
    return null
  }

  fun generateProject(project: Project, baseDir: VirtualFile) {
    // Unlike the generator path, no template is unzipped here first: baseDir itself serves as the
    // module root.
    val settings = moduleBuilder.settings
    settings.generateProject(project, baseDir, baseDir.toNioPath())
  }
}
