/*
 * Generates an LLM summary for a model element and offers it as an insertion in a diff.
 * actionPerformed reads the project, editor and PSI file, then applyFix lets the subclass pick the
 * element, collects its text and sends the subclass prompt plus that text to the Grazie chat API
 * under a modal progress. The tagged part of the reply is then shown as a diff at an offset
 * computed in the target article. Subclasses supply the element getter, prompt, response tag and
 * usage logging.
 */
package com.intellij.writerside.llm.grazie.summary

import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.prompt.LLMPromptID
import com.intellij.codeInsight.hint.HintManager
import com.intellij.grazie.pro.cloud.GrazieCloudConfig
import com.intellij.grazie.pro.utils.IdeUtils
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.TopicTextCollectorToString
import com.intellij.writerside.llm.findArticleByPsiFile
import com.intellij.writerside.llm.getTargetOffsetForLinkSummary
import com.intellij.writerside.llm.grazie.extractTagFromResponse
import com.intellij.writerside.llm.grazie.getQuota
import com.intellij.writerside.llm.grazie.handleExceptions
import com.intellij.writerside.llm.grazie.showDiff
import nebula.core.model.ModelTagElement
import nebula.core.model.originalPsiFile
import stardust.util.StardustBundle
import kotlinx.coroutines.flow.toList

private val LOG: Logger = Logger.getInstance(GrazieSummarizeAction::class.java)

abstract class GrazieSummarizeAction(@NlsSafe text: String) : AnAction(text) {

    // Subclass hook that picks the element to summarize; returning null makes applyFix stop
    // without any message.
    abstract val elementGetter: (Project, PsiFile, Editor) -> ModelTagElement?
    abstract val actionPrompt: String
    // Name of the tag that holds the answer inside the reply; it also labels the debug quota log
    // lines.
    abstract val tag: String

    abstract fun logEvent()

    // Builds a viewer editor (last argument true) over the file's own document, so its offsets
    // match the article text; the caller must release it.
    private fun createEditor(file: PsiFile): Editor {
        val virtualFile = file.virtualFile
        val document = file.viewProvider.document
        return (EditorFactory.getInstance().createEditor(document, file.project, virtualFile, true) as EditorEx).apply {
            setFile(virtualFile)
        }
    }

    fun applyFix(project: Project, file: PsiFile, editor: Editor?) {
        editor ?: return
        val targetElement = elementGetter(project, file, editor) ?: return
        // The element may belong to another file than the one being edited, so the diff target is
        // its original file when known, else the source file.
        val targetFile = targetElement.originalPsiFile ?: file
        val article = project.findArticleByPsiFile(targetFile) ?: return
        // The insertion offset is computed in the target article but with the source editor and
        // file as context.
        val place = article.getTargetOffsetForLinkSummary(editor, file, targetElement)
        val targetEditor = createEditor(targetFile).apply {
            selectionModel.removeSelection()
            caretModel.moveToOffset(place)
        }
        // The editor is only read while the diff is built, so it is released once applyFix ends.
        try {
            // One-character range starting at the insertion point, e.g. place 120 gives [120,
            // 121), passed to showDiff as the place to change.
            val textRange = TextRange(place, place + 1)

            val articleText = TopicTextCollectorToString(targetElement).processAndGetText()

            // Logged before the request, so the usage event counts even when the request later
            // fails or is cancelled.
            logEvent()

            // Blocks the caller under a modal, cancellable progress dialog until the block returns
            // the reply text or null.
            val result = ProgressManager.getInstance().runProcessWithProgressSynchronously<String?, Exception>(
                {
                    // The whole streamed request runs on the progress thread without holding a read action.
                    run {
                        IdeUtils.runBlockingCancellable {
                            handleExceptions(project, null, LOG) {
                                if (LOG.isDebugEnabled) {
                                    LOG.debug("Grazie quota before $tag generation: ${getQuota()}")
                                }

                                // The chat reply arrives as a stream of chunks; toList waits for
                                // all of them and joinToString glues their content in order
                                // without separators.
                                val response = GrazieCloudConfig.api().llm().v5().chat {
                                    prompt = LLMPromptID("wrs-summarize")
                                    profile = OpenAIProfileIDs.Chat.chatGPT
                                    messages {
                                        // The prompt text is directly followed by the article
                                        // text, with nothing between them.
                                        user(actionPrompt + articleText)
                                    }
                                }.toList().joinToString("") { it.content }

                                if (LOG.isDebugEnabled) {
                                    LOG.debug("Grazie quota after $tag generation: ${getQuota()}")
                                }
                                response
                            }
                        }
                    }
                }, StardustBundle.message("intention.generate.link.summary.processing"), true, project
            )

            // Hints go to the source editor, because the target editor is never shown.
            if (result == null) {
                HintManager.getInstance()
                    .showErrorHint(editor, StardustBundle.message("intention.generate.link.summary.error"))
                return
            }
            if (result.isBlank()) {
                HintManager.getInstance()
                    .showErrorHint(editor, StardustBundle.message("intention.generate.link.summary.nothing"))
                return
            }

            // Only the text inside the subclass tag is offered in the diff, not the whole reply.
            showDiff(project, targetEditor, extractResponse(result), textRange)
        } finally {
            EditorFactory.getInstance().releaseEditor(targetEditor)
        }
    }

    private fun extractResponse(s: String): String {
        return s.extractTagFromResponse(tag)
    }

    // If any of project, editor or PSI file is missing from the context, the action does nothing.
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val editor = e.dataContext.getData(CommonDataKeys.EDITOR) ?: return
        val sourceFile = e.dataContext.getData(CommonDataKeys.PSI_FILE) ?: return
        applyFix(project, sourceFile, editor)
    }
}
