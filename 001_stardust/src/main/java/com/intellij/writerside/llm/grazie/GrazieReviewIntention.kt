/*
 * Grammar review intention: its prompt asks for correction of orthographic, grammar and
 * punctuation errors in the fenced selection. It keeps the inherited prompt template and result
 * display.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import stardust.util.StardustBundle.message

class GrazieReviewIntention : GrazieUpdateSelectionIntention() {
  override fun getName(): String = message("intention.ai.review.grammar")
  override val progressTitle: String
    get() = message("intention.ai.review.grammar.progress")

  override fun baseRequest(selectedText: String) = "Correct orthographic, grammar and punctuation errors:\n" +
                                                   "```\n" +
                                                   selectedText +
                                                   "\n```\n"

  /**
   * Returns null for every selection, unlike the rephrase and translate intentions, which call a
   * grazie function here.
   */
  override fun tryGrazieApproach(project: Project, file: PsiFile, selStart: Int, selEnd: Int): List<ListItem>? {
    return null
  }

  override fun logEvent() {
    LlmFeaturesUsageCollector.logGrazieReviewInvoked()
  }
}
