package com.intellij.writerside.ui.solution.changes

/**
 * Stores details about a topic being created.
 *
 * @param topicName Topic name
 * @param topicTitle Topic title
 * @param topicTemplate Topic template
 */
data class CreateTopicData(val topicName: String, val topicTitle: String, val topicTemplate: String)
