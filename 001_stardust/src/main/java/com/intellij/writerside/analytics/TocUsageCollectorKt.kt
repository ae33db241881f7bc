/*
 * Gives the id of an element's base topic, or "undefined" when it has none.
 */
package com.intellij.writerside.analytics

import stardust.project.dom.config.items.trees.TocElement

internal val TocElement.topicId: String
    get() = baseTopic?.id ?: "undefined"
