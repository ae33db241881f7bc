/*
 * Supplies the summarize base class with the pieces for a web summary of the current topic. The
 * element is the root of the article found for the open file, the prompt comes from
 * generateWebSummary(), and the tag is "web-summary". logEvent records a usage event for this
 * feature.
 */
package com.intellij.writerside.llm.grazie.summary

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import com.intellij.writerside.llm.findArticleByPsiFile
import com.intellij.writerside.llm.generateWebSummary
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

class GrazieWebSummaryAction : GrazieSummarizeAction(StardustBundle.message("intention.generate.summary.for.current.topic")) {

  companion object {

    const val ID = "Writerside.Editor.GrazieWebSummaryAction"
  }

  /**
   * The editor argument is ignored. Null results when no article matches the file, and also when
   * that article has no root.
   */
  override val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement? = { project, file, _ ->
    project.findArticleByPsiFile(file)?.root
  }

  override val actionPrompt: String
    get() = generateWebSummary()
  override val tag: String
    get() = "web-summary"

  @Suppress("SSBasedInspection")
  override fun logEvent() = LlmFeaturesUsageCollector.logGrazieWebSummaryInvoked()
}
