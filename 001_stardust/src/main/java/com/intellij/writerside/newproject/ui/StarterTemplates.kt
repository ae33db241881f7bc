package com.intellij.writerside.newproject.ui

import com.intellij.ide.fileTemplates.FileTemplate
import stardust.util.TopicType
import stardust.util.isWritersideTemplate

/**
 * Names of the topic templates among these that make topics of the given type: Markdown templates
 * for [TopicType.MD], XML topic templates for [TopicType.XML], in the order given.
 */
internal fun List<FileTemplate>.getItemsForType(type: TopicType): List<String> {
  val extension = when (type) {
    TopicType.MD -> "md"
    TopicType.XML -> "topic"
  }
  return filter { it.isWritersideTemplate && it.extension == extension }.map { it.name }
}
