/*
 * Records what a user does in the onboarding screen: opening it, clicking quick-start options,
 * pressing the new-project and new-instance buttons, choosing templates, and closing it. A shared
 * counter ties these events together. Opening resets it to zero, every click function raises it by
 * one, and closing reports its current value. The calls are expected in the order open, any
 * clicks, then close.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

internal class OnboardingUsageCollector : CounterUsagesCollector() {

    /**
     * serializedName is the value sent in the quick.start.clicked event. The list of those names
     * is also the allowed-value list for that field, so a new item is added to that list
     * automatically.
     */
    enum class QuickStartItem(val serializedName: String) {
        Content("content"),
        Docs("documentation"),
        Generate("generate"),
        Topics("topics");
    }

    override fun getGroup() = GROUP

    companion object {
        private val GROUP = EventLogGroup("wrs.onboarding", 2)

        private val OPENED = GROUP.registerEvent("opened", EventFields.Boolean("from_context_menu"))
        private val CLOSED = GROUP.registerEvent("closed", EventFields.Int("interactions_count"))
        private val QUICK_START_CLICKED = GROUP.registerEvent(
            "quick.start.clicked",
            EventFields.String(
                "option",
                QuickStartItem.values().map { it.serializedName }
            )
        )
        private val NEW_PROJECT_CLICKED = GROUP.registerEvent("new.project.button.clicked")
        private val NEW_INSTANCE_CLICKED = GROUP.registerEvent("new.instance.button.clicked")
        private val TEMPLATE_CHOSEN = GROUP.registerEvent(
            "template.chosen",
            EventFields.String("name", listOf("empty", "howto", "overview", "reference", "tutorial")),
            EventFields.String("format", listOf("xml", "md")),
        )

        /**
         * For example, opening, then two quick-start clicks and one template choice, gives a
         * closed event with interactions_count 3. Closing is not a reset, so a close without a
         * prior open reports whatever count remains from the last session.
         */
        private var interactionCount = AtomicInteger(0)

        fun logOnboardingOpen(fromContextMenu: Boolean = false) {
            interactionCount.set(0)
            OPENED.log(fromContextMenu)
        }

        fun logOnboardingClosed() {
            CLOSED.log(interactionCount.get())
        }

        fun logQuickStartClick(item: QuickStartItem) {
            interactionCount.incrementAndGet()
            QUICK_START_CLICKED.log(item.serializedName)
        }

        fun logNewProjectClick() {
            interactionCount.incrementAndGet()
            NEW_PROJECT_CLICKED.log()
        }

        fun logNewInstanceClick(project: Project) {
            interactionCount.incrementAndGet()
            NEW_INSTANCE_CLICKED.log(project)
        }

        fun logTemplateChosen(templateName: String, templateFormat: String) {
            interactionCount.incrementAndGet()
            TEMPLATE_CHOSEN.log(templateName, templateFormat)
        }
    }
}
