/*
 * Mutable holder for an optional PresentableTopic, created empty when the move dialog is opened.
 */
package stardust.project.refactor

import stardust.ui.topic.PresentableTopic

data class TopicData @JvmOverloads constructor(
    var topic: PresentableTopic?,
)
