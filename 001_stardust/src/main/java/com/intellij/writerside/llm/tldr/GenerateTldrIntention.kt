/*
 * Intention that offers TL;DR actions for the open topic. isAvailable only checks that the file
 * maps to an article with a root, and invoke then needs a target element at the caret. invoke
 * picks current-topic and current-chapter action IDs by that element's exact class, resolves them
 * through ActionManager, and fires a wrapper action that shows them in a popup centred in the
 * editor.
 */
package com.intellij.writerside.llm.tldr

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.findArticleByPsiFile
import com.intellij.writerside.llm.getTargetElement
import com.intellij.writerside.llm.toPopupTitle
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

abstract class GenerateTldrIntention : IntentionAction {

  override fun startInWriteAction(): Boolean = false

  override fun getFamilyName(): String = StardustBundle.message("intention.category.ai")

  override fun getText(): String = StardustBundle.message("intention.generate.tldr")

  /**
   * Subclasses provide both IDs, and each one must name a registered action.
   */
  abstract val currentTopicActionId: String
  abstract val currentChapterActionId: String

  private val actionManager = ActionManager.getInstance()

  private fun getAction(id: String): AnAction = actionManager.getAction(id)

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (editor == null || file == null) return false
    // This check differs from invoke: a file with an article root can offer the intention while
    // invoke still returns without a popup when getTargetElement gives null.
    return project.findArticleByPsiFile(file)?.root != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return

    val targetElement = project.getTargetElement(editor, file) ?: return

    val actions: List<AnAction> = collectActions(targetElement)

    val dataContext = EditorUtil.getEditorDataContext(editor)

    // The intention runs the wrapper directly with a synthetic event from the editor's data
    // context, which has an empty place and no input event.
    GenerateTldrAction(actions, editor).apply {
      actionPerformed(AnActionEvent.createEvent(this, dataContext, null, "", ActionUiKind.NONE, null))
    }
  }

  private class GenerateTldrAction(private val actions: List<AnAction>, private val editor: Editor) : AnAction(StardustBundle.message("intention.generate.tldr")) {

    override fun actionPerformed(e: AnActionEvent) {
      // The last argument is true, so disabled actions stay visible in this popup, unlike the
      // link-summary popup.
      JBPopupFactory.getInstance().createActionGroupPopup(
        StardustBundle.message("intention.generate.tldr.for").toPopupTitle(),
        object : ActionGroup() {
          override fun getChildren(e: AnActionEvent?): Array<AnAction> {
            return actions.toTypedArray()
          }
        },
        DataManager.getInstance().getDataContext(editor.component),
        JBPopupFactory.ActionSelectionAid.MNEMONICS,
        true
      ).showInCenterOf(editor.component)
    }
  }

  /**
   * Exact class comparison means subclasses never match. A Chapter yields [currentChapter,
   * currentTopic], a Topic yields [currentTopic], and anything else yields an empty list and so an
   * empty popup.
   */
  private fun collectActions(
    targetElement: ModelTagElement,
  ): MutableList<AnAction> {
    return mutableListOf<AnAction>().also { actions ->
      when (targetElement.javaClass) {
        Chapter::class.java -> {
          actions.add(getAction(currentChapterActionId))
          actions.add(getAction(currentTopicActionId))
        }

        Topic::class.java -> {
          actions.add(getAction(currentTopicActionId))
        }
      }
    }
  }
}
