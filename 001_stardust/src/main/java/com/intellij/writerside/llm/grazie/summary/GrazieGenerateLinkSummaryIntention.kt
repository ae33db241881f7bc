package com.intellij.writerside.llm.grazie.summary

import com.intellij.codeInsight.intention.AdvertisementAction
import com.intellij.writerside.llm.linksummary.GenerateLinkSummaryIntention

/**
 * This intention offers four Grazie link summary actions, one for the linked topic, the linked
 * chapter, the current topic and the current chapter. Each one is referenced by the ID constant of
 * its action class.
 */
public class GrazieGenerateLinkSummaryIntention : GenerateLinkSummaryIntention(),
                                                  AdvertisementAction {
    override fun getLinkedTopicActionId(): String = GrazieLinkSummaryLinkedTopicAction.ID

    override fun getLinkedChapterActionId(): String = GrazieLinkSummaryLinkedChapterAction.ID

    override fun getCurrentTopicActionId(): String = GrazieLinkSummaryCurrentTopicAction.ID

    override fun getCurrentChapterActionId(): String = GrazieLinkSummaryCurrentChapterAction.ID
}
