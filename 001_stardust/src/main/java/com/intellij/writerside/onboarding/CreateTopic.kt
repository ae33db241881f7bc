/*
 * Creates a topic from a pair of built-in templates picked by the onboarding link name. The name
 * gives a Markdown and an XML template name, and both are looked up among the internal templates
 * of the help solution's base component. TopicFromTemplate then takes the pair, and the chosen
 * topic type is logged with the link name.
 */
package com.intellij.writerside.onboarding

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project
import com.intellij.writerside.analytics.OnboardingUsageCollector
import com.intellij.writerside.nebula.filetype.TopicFileType

import org.intellij.plugins.markdown.lang.MarkdownFileType

import stardust.project.HelpSolution
import stardust.ui.views.dom.tree.TopicFromTemplate

internal class CreateTopic(private val project: Project?, private val name: String) : OnboardingAction() {
  override fun perform() {
    val currentProject = project ?: return
    // A null project or an unknown name ends the action with no effect; for example "howto"
    // selects the two How to templates.
    val (md, xml) = when (name) {
      "empty" -> "Writerside Empty MD Topic" to "Writerside Empty XML Topic"
      "howto" -> "Writerside How to MD Topic" to "Writerside How to XML Topic"
      "tutorial" -> "Writerside Tutorial MD Topic" to "Writerside Tutorial XML Topic"
      "overview" -> "Writerside Overview MD Topic" to "Writerside Overview XML Topic"
      "reference" -> "Writerside Reference MD Topic" to "Writerside Reference XML Topic"
      else -> return
    }

    val helpSolution = HelpSolution.getInstance(currentProject)
    val baseComponent = helpSolution.baseComponent
    val templates = FileTemplateManager.getInstance(baseComponent).internalTemplates
    // A template counts only if both its name and its file type match; if either template is
    // missing, nothing is created or logged.
    val mdTemplate = templates.firstOrNull {
      it.name == md && it.isTemplateOfType(MarkdownFileType.INSTANCE)
    } ?: return
    val xmlTemplate = templates.firstOrNull {
      it.name == xml && it.isTemplateOfType(TopicFileType.INSTANCE)
    } ?: return

    // A null result or a null type skips logging; otherwise the type name is logged in lower case
    // next to the link name.
    TopicFromTemplate.chooseTypeAndCreateArticleFromTemplate(helpSolution, Pair(mdTemplate, xmlTemplate))?.type?.let {
      OnboardingUsageCollector.logTemplateChosen(name, it.name.lowercase())
    }
  }
}
