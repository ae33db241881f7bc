/*
 * Records article creation and deletion in the wrs.article group for a project, with article and
 * template ids sent only in anonymized form through AnonymizedStringField.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

class ArticleUsageCollector : CounterUsagesCollector() {
    companion object {
        private val GROUP = EventLogGroup(id = "wrs.article", version = 2)

        private val CREATED: EventId2<String?, String?> = GROUP.registerEvent(
            eventId = "created",
            eventField1 = AnonymizedStringField("article_id"),
            eventField2 = AnonymizedStringField("template_id")
        )

        /**
         * The deletion event carries only the article id and no template id.
         */
        private val DELETED: EventId1<String?> = GROUP.registerEvent("deleted", AnonymizedStringField("article_id"))

        /**
         * Both ids are non-null here, although the fields accept nullable strings; a null would be
         * omitted by the field.
         */
        fun logCreated(project: Project, articleId: String, templateId: String) {
            CREATED.log(project, articleId, templateId)
        }

        fun logDeleted(project: Project, articleId: String) {
            DELETED.log(project, articleId)
        }
    }

    override fun getGroup() = GROUP
}
