/*
 * Records usage events of the topic template wizard: selecting a template or format, editing,
 * viewing source, creating, canceling and expanding a category. Each public log method wraps the
 * name and category in a NameCatPair. It then sends that pair's id, name and category, plus
 * ".topic" or ".md" where the event has a format field. Categories arrive in different forms: the
 * select methods pass them as given, logEditTemplate and logShowSource decode a template's
 * category id first, and logCreated and logCategoryExpanded normalize "Custom" to "CUSTOM".
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor

class TemplateWizardUsageCollector : CounterUsagesCollector() {

    override fun getGroup() = GROUP

    companion object {
        private val GROUP = EventLogGroup("wrs.templateWizard", 2)

        /**
         * Each of these fields is a getter, so every use builds a new field object and each
         * registered event below gets its own instances.
         */
        private val fID get() = EventFields.Long("id")
        private val fName get() = EventFields.String("name", allowedNames.values.flatten())
        /**
         * Allowed categories are the map keys plus their normalized forms, so "Custom" and
         * "CUSTOM" both pass, alongside "Default" and "The Good Docs Project".
         */
        private val fCategory get() = EventFields.String("category", (allowedNames.keys + allowedNames.keys.map { normalizeCategoryName(it) }).distinct())
        @Suppress("DEPRECATION") private val fFormat get() = EventFields.String("format", listOf(XML_FMT, MD_FMT))

        private val SELECT_TEMPLATE = GROUP.registerEvent("template.clicked", fID, fName, fCategory)
        private val SELECT_FORMAT = GROUP.registerVarargEvent("format.clicked", fID, fName, fCategory, fFormat)

        private val EDIT_TEMPLATE = GROUP.registerVarargEvent("template.edit", fID, fName, fCategory, fFormat)
        private val SHOW_SOURCE = GROUP.registerEvent("template.source.clicked", fID, fName, fCategory)
        private val CREATE = GROUP.registerVarargEvent("template.used", fID, fName, fCategory, fFormat)
        private val CANCEL = GROUP.registerEvent("canceled")

        private val CATEGORY_EXPANDED = GROUP.registerEvent("category.expanded", fCategory)

        @Suppress("SameParameterValue")
        fun logSelectTemplate(name: String, category: String) = NameCatPair(name, category).run {
            SELECT_TEMPLATE.log(id, this.name, this.category)
        }

        fun logSelectFormatXml(name: String, category: String) =
            NameCatPair(name, category).run { SELECT_FORMAT.logVararg(id, this.name, this.category, XML_FMT) }

        fun logSelectFormatMarkdown(name: String, category: String) =
            NameCatPair(name, category).run { SELECT_FORMAT.logVararg(id, this.name, this.category, MD_FMT) }

        fun logEditTemplate(template: TopicTemplateDescriptor, isXml: Boolean) =
            NameCatPair(template.displayName, decodeCategoryId(template.categoryId)).run {
                EDIT_TEMPLATE.logVararg(id, this.name, this.category, if (isXml) XML_FMT else MD_FMT)
            }

        fun logShowSource(template: TopicTemplateDescriptor) =
            NameCatPair(template.displayName, decodeCategoryId(template.categoryId)).run {
                SHOW_SOURCE.log(id, this.name, this.category)
            }

        /**
         * Unlike the select methods, this one normalizes the category, so "Custom" is sent as
         * "CUSTOM".
         */
        fun logCreated(name: String, category: String, isXml: Boolean) = NameCatPair(name, normalizeCategoryName(category)).run {
            CREATE.logVararg(id, this.name, this.category, if (isXml) XML_FMT else MD_FMT)
        }

        fun logCancel() = CANCEL.log()

        fun logCategoryExpanded(category: String) {
            // Categories that are not keys of allowedNames are not logged at all.
            if (category in allowedNames.keys) CATEGORY_EXPANDED.log(normalizeCategoryName(category))
        }

    }
}
