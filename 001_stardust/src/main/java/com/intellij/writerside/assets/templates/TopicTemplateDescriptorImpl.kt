/*
 * Immutable data-class implementation of TopicTemplateDescriptor. Equality and hashing cover every
 * field, including project, so sets deduplicate descriptors only when all their values match.
 */
package com.intellij.writerside.assets.templates

import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
data class TopicTemplateDescriptorImpl(
  override val id: String,
  override val providerId: String,
  override val categoryId: String,
  override val project: Project,
  @Nls override val displayName: String,
  override val topicFormats: Set<String>,
  override val externalUrl: String? = null,
) : TopicTemplateDescriptor
