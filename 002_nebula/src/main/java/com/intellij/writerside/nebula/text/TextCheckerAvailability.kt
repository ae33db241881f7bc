/*
 * Lets callers ask whether a text checker, named by a string id, may run in a given context. Each
 * context carries a key for its description text.
 */
package com.intellij.writerside.nebula.text

interface TextCheckerAvailability {
  enum class TextCheckerContext(val descriptionKey: String) {
    BATCH_BUILD("settings.group.article.text.checker.batch"),
    PREVIEW("settings.group.article.text.checker.preview"),
    ANNOTATORS("settings.group.article.text.checker.annotators"),
  }

  fun isTextCheckerEnabled(id: String, context: TextCheckerContext): Boolean

  companion object {
    /**
     * Default that answers false for every id and context.
     */
    val NOT_AVAILABLE: TextCheckerAvailability = object : TextCheckerAvailability {
      override fun isTextCheckerEnabled(id: String, context: TextCheckerContext) = false
    }
  }
}
