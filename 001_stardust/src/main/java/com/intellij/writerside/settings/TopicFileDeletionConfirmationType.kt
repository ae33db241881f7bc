package com.intellij.writerside.settings

/**
 * What happens to a topic file when its element is removed from an instance tree: ask the user each
 * time, delete it without asking, or keep it without asking.
 */
enum class TopicFileDeletionConfirmationType {
  ASK,
  DELETE_SILENTLY,
  KEEP_SILENTLY,
}
