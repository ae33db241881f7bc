package com.intellij.writerside.llm

import com.intellij.openapi.util.TextRange

/**
 * Data class to hold information about a placeholder
 *
 * @property textRange The text range of the placeholder
 * @property targetText The target text of the placeholder, may be null
 * @property name The name of the placeholder
 */
data class Placeholder<T : CharSequence> constructor(
  val textRange: TextRange,
  val targetText: T?,
  val name: T,
)
