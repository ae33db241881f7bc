/*
 * An abstract editor intention that rewrites the selected text of a Writerside topic with an LLM
 * chat and shows the first suggestion as a diff. Subclasses supply the request wording, the
 * progress title and event logging. They can also supply a non-LLM shortcut through
 * tryGrazieApproach. applyFix runs one cancellable task with a progress bar. A first read action
 * builds the placeholders and the prompt, the chat call runs outside any read action, and a second
 * read action turns the response into list items. The placeholders and the adjusted range set in
 * the first read action are reused in the last step.
 */
package com.intellij.writerside.llm.grazie

import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.prompt.LLMPromptID
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.AdvertisementAction
import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.grazie.pro.cloud.GrazieCloudConfig
import com.intellij.grazie.pro.utils.IdeUtils
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.PlaceholderHandlerString
import com.intellij.writerside.llm.WrsSelectionProvider
import kotlinx.coroutines.flow.toList
import nebula.util.readActionIfNeeded
import org.intellij.plugins.markdown.lang.MarkdownFileType
import stardust.markdown.isWritersideTopicFile
import stardust.util.StardustBundle
import stardust.util.isOurFile

abstract class GrazieUpdateSelectionIntention : IntentionAndQuickFixAction(), AdvertisementAction {

  /**
   * Receives the selection with placeholders already inserted; its result becomes the Request
   * section of promptTemplate.
   */
  protected abstract fun baseRequest(selectedText: String): String

  @get:NlsSafe protected abstract val progressTitle: String

  protected abstract fun logEvent()

  /**
   * Called inside the first read action before any prompt is built. A non-null list, even an empty
   * one, is the final result and the LLM call is skipped.
   */
  internal abstract fun tryGrazieApproach(
    project: Project,
    file: PsiFile,
    selStart: Int,
    selEnd: Int
  ): List<ListItem>?

  internal open fun promptTemplate(snippetInformation: String, placeholdersInformation: String) = """
        |# Request
        |$snippetInformation
        |
        |# Instructions
        |- Preserve all markup and the original tone. 
        |- Preserve the values of attributes. 
        |- Wrap your suggestion as a fenced code block.
        |- The answer must only contain the modified code block without any explanation or additional text.
    """.trimMargin() + placeholdersInformation

  /**
   * Adds the placeholder rule only when at least one placeholder exists; otherwise the prompt ends
   * with the fixed instruction list.
   */
  private fun placeholderInstruction(
    placeholders: PlaceholderHandlerString,
    placeholdersInformation: String,
  ) = when {
    placeholders.placeholders.isEmpty() -> ""
    else ->
      "\n- Make sure text content around each placeholder (e.g. \"[_P_123]\") is consistent with its substitution text content\n" + placeholdersInformation
  }

  override fun getFamilyName(): String = text

  /**
   * Needs both an editor and a file that passes the Writerside topic and ownership checks before
   * deferring to the base check.
   */
  override fun isAvailable(
    project: Project,
    editor: Editor?,
    file: PsiFile?
  ): Boolean = editor != null &&
          file != null &&
          file.isWritersideTopicFile() &&
          file.isOurFile() &&
          super.isAvailable(project, editor, file)

  private fun generateMainPrompt(
    fileText: String,
    placeholders: PlaceholderHandlerString,
    fileType: FileType,
    adjustedSelectionRange: TextRange
  ): String {
    val textPair: Pair<String, String> = fileText to adjustedSelectionRange.substring(fileText)
    // A blank selection yields an empty prompt, which applyFix turns into an empty result without
    // calling the LLM.
    return if (textPair.second.isNullOrBlank()) {
      ""
    } else {
      // Only the selection half of the returned pair goes into the prompt.
      val selectedText = placeholders.addPlaceholdersToTextAndSelection(textPair, adjustedSelectionRange).second

      val baseRequest = baseRequest(selectedText)
      // The placeholder description is built differently for Markdown files.
      val createDescriptionForPrompt = placeholders.createDescriptionForPrompt(fileType is MarkdownFileType)
      val placeholderInstruction = placeholderInstruction(placeholders, createDescriptionForPrompt)
      promptTemplate(baseRequest, placeholderInstruction)
    }
  }

  override fun applyFix(
    project: Project,
    file: PsiFile,
    editor: Editor?
  ) {
    if (editor == null) return
    // Offsets are read before the background task starts, so later caret changes do not affect the
    // request.
    val selStart = editor.selectionModel.selectionStart
    val selEnd = editor.selectionModel.selectionEnd
    val fileType = editor.virtualFile.fileType
    // If the editor's file has no PSI, the intention does nothing and shows no hint.
    val psiFile = readActionIfNeeded {
      editor.virtualFile.findPsiFile(project)
    } ?: return
    val textRange = TextRange(selStart, selEnd)
    logEvent()

    val suggestions = ProgressManager.getInstance().runProcessWithProgressSynchronously(
      ThrowableComputable<List<ListItem>, Exception> {
        // The PSI and file text are read under read actions; the LLM call runs outside them.
        var adjustedSelectionRange = textRange
        // This is set only after the Grazie shortcut declines. Reaching the LLM step requires
        // earlyResult to be null, so it is always initialized when read in the last step.
        lateinit var placeholders: PlaceholderHandlerString
        var mainPromptText = ""
        // A null result means continue to the LLM; any list ends the task early.
        val earlyResult = ReadAction.compute<List<ListItem>?, Exception> {
          val grazieRephrasingVariants = tryGrazieApproach(project, file, selStart, selEnd)
          if (grazieRephrasingVariants != null) {
            LOG.debug("Grazie non-LLM approach for '$name' used")
            return@compute grazieRephrasingVariants
          }

          adjustedSelectionRange =
            WrsSelectionProvider.adjustToWiderRange(file, textRange) ?: textRange

          placeholders = PlaceholderHandlerString(psiFile, fileType, adjustedSelectionRange, project)
          mainPromptText = generateMainPrompt(psiFile.text, placeholders, fileType, adjustedSelectionRange)

          if (mainPromptText.isNullOrBlank()) {
            return@compute emptyList()
          }
          null
        }
        if (earlyResult != null) return@ThrowableComputable earlyResult

        val generatedString = IdeUtils.runBlockingCancellable {
          handleExceptions(project, null, LOG) {
            val quota = getQuota()

            LOG.debug("Grazie quota before LLM '$name': $quota")
            LOG.debug("LLM '$name' prompt: $mainPromptText")

            // The streamed response chunks are collected and concatenated into one string.
            val stringResponse = GrazieCloudConfig.api().llm().v5().chat {
              prompt = LLMPromptID("wrs-translate")
              profile = OpenAIProfileIDs.Chat.ChatGPT
              messages {
                user(mainPromptText)
              }
            }.toList().joinToString("") { it.content }

            val quotaAfter = getQuota()
            LOG.debug("Grazie quota after LLM '$name': $quotaAfter")
            LOG.debug("LLM '$name' full response: $stringResponse")

            stringResponse
          }
        }

        ReadAction.compute<List<ListItem>, Exception> {
          when (generatedString) {
            // A null from handleExceptions becomes an empty list, so the user sees the "nothing"
            // hint.
            null -> emptyList()
            else -> {
              // Substitute the placeholders in the response back with the original file text
              responseToRephrasingList(generatedString, adjustedSelectionRange) {
                // Each placeholder name, such as "[_P_123]", is replaced case-sensitively by the
                // file text at its range.
                var acc = it
                for (cur in placeholders.placeholders) {
                  val name = cur.name
                  val s = psiFile.text.substring(cur.textRange.startOffset, cur.textRange.endOffset)
                  acc = acc.replace(name, s, ignoreCase = false)
                }
                acc
              }
            }
          }
        }
      }, progressTitle, true, project
    )

    showResults(suggestions, editor, project, file)
  }

  internal open fun showResults(
    suggestions: List<ListItem>,
    editor: Editor,
    project: Project,
    file: PsiFile
  ) {
    // With no suggestions, an error hint is shown. Otherwise only the first item's replacement is
    // diffed against its file range.
    if (suggestions.isEmpty()) {
      HintManager.getInstance().showErrorHint(editor, StardustBundle.message("intention.generate.link.summary.nothing"))
      return
    }
    showDiff(project, editor, suggestions.first().replacement, suggestions.first().fileRange)
  }

  /**
   * Prevents applyFix from running inside a write action, which would hold the lock during the
   * slow network call.
   */
  override fun startInWriteAction() = false
}
