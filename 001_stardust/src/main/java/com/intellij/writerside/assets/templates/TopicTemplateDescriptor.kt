/*
 * Describes one topic template: ids, owning project, display name and supported formats;
 * externalUrl is null unless an implementation overrides it.
 */
package com.intellij.writerside.assets.templates

import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
interface TopicTemplateDescriptor {
  val id: String
  val providerId: String
  val categoryId: String

  val project: Project

  val displayName: @Nls String

  val topicFormats: Set<String>
  val externalUrl: String? get() = null
}
