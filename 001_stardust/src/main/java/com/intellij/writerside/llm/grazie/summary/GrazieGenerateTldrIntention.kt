/*
 * TL;DR intention that supplies the Grazie topic and chapter action IDs as inline string literals,
 * so they must be kept equal to those actions' IDs by hand.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.codeInsight.intention.AdvertisementAction
import com.intellij.writerside.llm.tldr.GenerateTldrIntention

class GrazieGenerateTldrIntention : GenerateTldrIntention(), AdvertisementAction {
    override val currentTopicActionId: String get() = "Writerside.Editor.GrazieTldrTopicAction"

    override val currentChapterActionId: String get() = "Writerside.Editor.GrazieTldrChapterAction"
}
