/*
 * Contract for a source of topic templates: it lists a project's template categories, then returns
 * a template's text for a descriptor and topic format, or null.
 */
package com.intellij.writerside.assets.templates

import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
interface TopicTemplateProvider {
  val id: String

  @get:Nls
  val displayName: String

  fun getTemplateCategories(project: Project): Set<TopicTemplateCategory>

  fun getText(descriptor: TopicTemplateDescriptor, topicFormat: String): String?
  fun getText(descriptor: TopicTemplateDescriptor, topicFormat: String, parameters: Map<String, String>): String?
}
