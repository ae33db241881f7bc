package com.intellij.writerside.preview.dependencies

/**
 * A topic ID is only unique within its instance, so both fields are kept together.
 */
internal data class TopicWithModule(
  /**
   * ID of the topic in the toc
   */
  val topicId: String,

  /**
   * Name of the instance that contains this topic
   */
  val moduleName: String
)
