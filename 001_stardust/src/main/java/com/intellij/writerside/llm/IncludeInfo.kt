package com.intellij.writerside.llm

import com.intellij.openapi.util.TextRange

/**
 * Represents information about an include directive in the content.
 *
 * @property from The source of the include.
 * @property module The name of the module.
 * @property elementId The ID of the element to include.
 * @property textRange The text range of the include directive.
 */
data class IncludeInfo(
  val from: String,
  val module: String?,
  val elementId: String,
  val textRange: TextRange,
)
