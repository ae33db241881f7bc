/*
 * Link-summary intention that supplies the Grazie IDs for four actions: linked topic, linked
 * chapter, current topic and current chapter. Each ID is read from that action's companion
 * constant, so the IDs are defined in only one place.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.codeInsight.intention.AdvertisementAction
import com.intellij.writerside.llm.linksummary.GenerateLinkSummaryIntention

public class GrazieGenerateLinkSummaryIntention : GenerateLinkSummaryIntention(),
                                                  AdvertisementAction {
    override val linkedTopicActionId: String get() = GrazieLinkSummaryLinkedTopicAction.ID

    override val linkedChapterActionId: String get() = GrazieLinkSummaryLinkedChapterAction.ID

    override val currentTopicActionId: String get() = GrazieLinkSummaryCurrentTopicAction.ID

    override val currentChapterActionId: String get() = GrazieLinkSummaryCurrentChapterAction.ID
}
