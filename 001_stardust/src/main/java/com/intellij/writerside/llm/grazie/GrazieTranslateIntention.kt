/*
 * Translation intention: its prompt asks for the fenced selection in English. It keeps the
 * inherited prompt template and result display, and its Grazie approach delegates to
 * grazieTranslate.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import stardust.util.StardustBundle.message

class GrazieTranslateIntention : GrazieUpdateSelectionIntention() {
  override fun getName(): String = message("intention.ai.translate")
  override val progressTitle: String
    get() = message("intention.ai.translate.progress")

  override fun baseRequest(selectedText: String) = "Translate to English:\n" +
                                                   "```\n" +
                                                   selectedText +
                                                   "\n```\n"

  /**
   * The return type is inferred from grazieTranslate and passes the selection offsets through
   * unchanged.
   */
  override fun tryGrazieApproach(
    project: Project,
    file: PsiFile,
    selStart: Int,
    selEnd: Int,
  ) = grazieTranslate(project, file, selStart, selEnd)

  override fun logEvent() {
    LlmFeaturesUsageCollector.logGrazieTranslateToEnglishInvoked()
  }
}
