/*
 * Logs table-of-contents edits: inserting articles or sections, removing articles, and moving an
 * article into or next to another element. Each public method runs its logging inside
 * fastReadActionIfNeeded and reads each element's topic id and depth there. Depth is found by
 * walking parent links up from the element.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import nebula.util.fastReadActionIfNeeded
import stardust.project.dom.config.items.trees.TocElement

class TocUsageCollector : CounterUsagesCollector() {

    companion object {
        private val GROUP = EventLogGroup("wrs.toc", 4)

        private val INSERTED = GROUP.registerEvent(
            eventId = "inserted",
            eventField1 = AnonymizedStringField("article_id"),
            eventField2 = EventFields.Int("toc_depth")
        )

        private val INSERTED_SECTION = GROUP.registerEvent(
            eventId = "inserted.section",
            eventField1 = AnonymizedStringField("section_id"),
            eventField2 = EventFields.Int("toc_depth")
        )

        private val REMOVED = GROUP.registerEvent(
            eventId = "removed",
            eventField1 = AnonymizedStringField("article_id"),
            eventField2 = EventFields.Int("toc_depth")
        )

        /**
         * Logged only when more than one element is removed at once.
         */
        private val REMOVED_MANY = GROUP.registerEvent(
            eventId = "removed.many",
            eventField1 = EventFields.Int("count")
        )

        private val MOVED_INTO = GROUP.registerEvent(
            eventId = "moved.into",
            eventField1 = AnonymizedStringField("article_id"),
            eventField2 = AnonymizedStringField("target_id"),
            eventField3 = EventFields.Int("toc_depth")
        )

        private val MOVED_NEXT_TO = GROUP.registerEvent(
            eventId = "moved.next_to",
            eventField1 = AnonymizedStringField("article_id"),
            eventField2 = AnonymizedStringField("target_id"),
            eventField3 = EventFields.Boolean("article_above_target")
        )

        fun logArticleInserted(elements: List<TocElement>) = fastReadActionIfNeeded {
            elements.forEach {
                INSERTED.log(it.topicId, it.depthFromRoot)
            }
        }

        fun logSectionInserted(elements: List<TocElement>) = fastReadActionIfNeeded {
            elements.forEach {
                INSERTED_SECTION.log(it.topicId, it.depthFromRoot)
            }
        }

        fun logArticlesRemoved(elements: List<TocElement>) = fastReadActionIfNeeded {
            // A batch gets an extra summary event: removing three elements logs removed.many with
            // count 3 followed by three removed events, while a single element logs only removed.
            if(elements.size > 1) {
                REMOVED_MANY.log(elements.size)
            }

            elements.forEach {
                REMOVED.log(it.topicId, it.depthFromRoot)
            }
        }

        fun logMoveInto(tocElement: TocElement, into: TocElement) = fastReadActionIfNeeded {
            MOVED_INTO.log(tocElement.topicId, into.topicId, tocElement.depthFromRoot)
        }

        /**
         * Only the position relative to the target is recorded here, not the depth.
         */
        fun logMoveNextTo(tocElement: TocElement, nextTo: TocElement, above: Boolean) = fastReadActionIfNeeded {
            MOVED_NEXT_TO.log(tocElement.topicId, nextTo.topicId, above)
        }

        /**
         * Counts ancestors by following parentTocElement until it is null: a top-level element
         * gives 0 and its child gives 1. The walk stops at 200, so a deeper or cyclic parent chain
         * reports 200 instead of looping forever.
         */
        private val TocElement.depthFromRoot: Int
            get() {
                var count = 0
                var current: TocElement? = this.parentTocElement

                while (count < 200 && current != null) {
                    count++
                    current = current.parentTocElement
                }

                return count
            }
    }

    override fun getGroup() = GROUP
}
