/*
 * Models three ways to hold templates: none, a ready set, or a Flow.
 */
package com.intellij.writerside.assets.templates

import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
sealed class TemplateContainer {
  object Unavailable : TemplateContainer()
  data class Precomputed(val templateSet: Set<TopicTemplateDescriptor>) : TemplateContainer()
  data class Async(val templateFlow: Flow<TopicTemplateDescriptor>) : TemplateContainer()
}
