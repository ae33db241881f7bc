/*
 * Rephrase intention: asks for three rephrasings of the selection, in a prompt that requires
 * markup, tone and attribute values to be kept and each answer to be a fenced code block. Results
 * go to the suggestion chooser popup, or an error hint appears when there are none. The Grazie
 * approach hands the selection offsets to grazieRephrase.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.analytics.LlmFeaturesUsageCollector
import stardust.util.StardustBundle.message

class GrazieRephraseIntention : GrazieUpdateSelectionIntention() {
  override fun getName(): String = message("intention.ai.rephrase")
  override val progressTitle: String
    get() = message("intention.ai.rephrase.progress")

  /**
   * trimMargin strips everything up to each "|", and placeholdersInformation is appended right
   * after the last instruction line.
   */
  override fun promptTemplate(snippetInformation: String, placeholdersInformation: String): String {
    return """
        |# Request
        |$snippetInformation
        |
        |# Instructions
        |- Preserve all markup and the original tone. 
        |- Preserve the values of attributes. 
        |- Wrap each rephrasing as a fenced code block.
        |- The answer must only contain the modified code blocks without any explanation or additional text.
    """.trimMargin() + placeholdersInformation
  }

  /**
   * The selected text sits between fences on its own lines: "a b" becomes a fence line, "a b", a
   * closing fence and a final newline.
   */
  override fun baseRequest(selectedText: String) = "Generate three rephrasings for the following code snippet:\n" +
                                                  "```\n" +
                                                  selectedText +
                                                  "\n```\n"

  override fun showResults(suggestions: List<ListItem>, editor: Editor, project: Project, file: PsiFile) {
    // With an empty list no popup is built; only the error hint appears.
    if (suggestions.isEmpty()) {
      HintManager.getInstance().showErrorHint(editor, message("intention.ai.no.results.popup"))
      return
    }

    showListItemsPopup(project, editor, file, suggestions)
  }

  override fun logEvent() {
    LlmFeaturesUsageCollector.logGrazieRephraseInvoked()
  }

  override fun tryGrazieApproach(
    project: Project,
    file: PsiFile,
    selStart: Int,
    selEnd: Int,
  ): List<ListItem>? {
    return grazieRephrase(project, file, selStart, selEnd)
  }
}
