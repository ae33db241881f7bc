/*
 * Data class for a category; the container is a private constructor property, so it still counts
 * in equality, and the getter returns it unchanged.
 */
package com.intellij.writerside.assets.templates

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
data class TopicTemplateCategoryImpl(
  override val id: String,
  override val providerId: String,
  override val displayName: @Nls String,
  override val description: @Nls String,
  private val templates: TemplateContainer,
) : TopicTemplateCategory {
  override val templateContainer: TemplateContainer
    get() = templates
}
