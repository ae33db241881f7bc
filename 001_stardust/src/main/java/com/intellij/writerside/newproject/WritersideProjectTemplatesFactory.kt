/*
 * Registers the Writerside templates with the project wizard under one group with the new-project
 * icon. It offers four generators when a new project is being created.
 */
package com.intellij.writerside.newproject

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.platform.ProjectTemplate
import com.intellij.platform.ProjectTemplatesFactory
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

class WritersideProjectTemplatesFactory : ProjectTemplatesFactory() {
  override fun getGroups(): Array<String> {
    return arrayOf(StardustBundle.message("writerside.project.type"))
  }

  override fun createTemplates(group: String?, context: WizardContext): Array<ProjectTemplate> {
    // No templates are offered when the wizard is not creating a new project. The group argument
    // is never consulted, so every group gets the same list.
    return if (context.isCreatingNewProject) {
      return arrayOf(
        StarterProjectGenerator(),
        FromMarkdownSourcesTemplate(),
        PlaygroundSampleDocsGenerator(),
        PlaygroundApiReferenceGenerator()
      )
    }
    else arrayOf()
  }

  override fun getGroupIcon(group: String): Icon {
    return StardustIcons.NewProjectIcon
  }
}
