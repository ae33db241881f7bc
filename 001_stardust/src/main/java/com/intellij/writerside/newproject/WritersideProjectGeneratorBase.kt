/*
 * Base for Writerside project templates. Name, description and icon come from constructor values.
 * Generation unzips the named archive from the bundled projectTemplates resource folder into the
 * base directory, so subclasses mainly choose a label and an archive.
 */
package com.intellij.writerside.newproject

import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.WritersideStandaloneIdeChecker
import com.intellij.writerside.newproject.standalone.StandaloneIdeProjectGenerator
import stardust.ui.icons.StardustIcons
import javax.swing.Icon

abstract class WritersideProjectGeneratorBase(
  val generatorLabel: String,
  private val projectDescription: String,
  private val templateZip: String,
  private val projectIcon: Icon = StardustIcons.GenericProductLogo,
) : WebProjectTemplate<Any>(), StandaloneIdeProjectGenerator<Any> {
  /**
   * The wizard logo depends on whether standalone Writerside is running; getIcon returns
   * projectIcon separately.
   */
  override fun getLogo(): Icon {
    return if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
      StardustIcons.emptyIconForStandalone()
    }
    else {
      StardustIcons.NewProjectIcon
    }
  }

  override fun getIcon(): Icon {
    return projectIcon
  }

  override fun getName(): String {
    return generatorLabel
  }

  override fun getDescription(): String {
    return projectDescription
  }

  override fun generateProject(project: Project, baseDir: VirtualFile, settings: Any, module: Module) {
    // The archive name becomes an absolute class-path resource, so starterTemplate.zip is read
    // from /projectTemplates/starterTemplate.zip.
    unzipBundledTemplateAndRefreshWithModalProgress(project, baseDir, "/projectTemplates/$templateZip")
  }
}
