/*
 * Describes a template category by ids, localized texts and the container holding its templates.
 */
package com.intellij.writerside.assets.templates

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
interface TopicTemplateCategory {
  val id: String
  val providerId: String
  val displayName: @Nls String
  val description: @Nls String
  val templateContainer: TemplateContainer
}
