/*
 * Intention that offers link-summary actions for the element at the caret. isAvailable only needs
 * a target element. invoke also needs a current element, picks action IDs by the kinds of both
 * elements, and resolves them through ActionManager. It then runs a private wrapper action with a
 * synthetic event, which shows the chosen actions in a popup centred in the editor.
 */
package com.intellij.writerside.llm.linksummary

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
import com.intellij.writerside.llm.getCurrentElement
import com.intellij.writerside.llm.getTargetElement
import com.intellij.writerside.llm.getTargetXmlElement
import com.intellij.writerside.llm.toPopupTitle
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelTagElement
import stardust.util.StardustBundle

abstract class GenerateLinkSummaryIntention : IntentionAction {

  /**
   * invoke only builds and shows a popup and makes no document edits itself, so it does not need
   * to run inside a write action.
   */
  override fun startInWriteAction(): Boolean = false

  override fun getFamilyName(): String = StardustBundle.message("intention.category.ai")

  override fun getText(): String = StardustBundle.message("intention.generate.link.summary")

  /**
   * Subclasses provide these four IDs, and each one must name an action registered with
   * ActionManager.
   */
  abstract val linkedTopicActionId: String
  abstract val linkedChapterActionId: String
  abstract val currentTopicActionId: String
  abstract val currentChapterActionId: String

  /**
   * Captured once, when the intention instance is constructed, and reused on every getAction call.
   */
  private val actionManager = ActionManager.getInstance()

  private fun getAction(id: String): AnAction = actionManager.getAction(id)

  /**
   * Only the target element is checked here. invoke also requires a current element and returns
   * silently when there is none.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (editor == null || file == null) return false
    return project.getTargetElement(editor, file) != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return

    val currentElement = project.getCurrentElement(editor, file) ?: return
    val targetElement = project.getTargetElement(editor, file) ?: return

    val actions: List<AnAction> = collectActions(currentElement, targetElement)

    val dataContext = EditorUtil.getEditorDataContext(editor)

    // The popup is opened by firing the wrapper action directly with an event built from the
    // editor's data context. That event has an empty place string and no input event.
    GenerateLinkSummaryAction(actions, editor).apply {
      actionPerformed(AnActionEvent.createEvent(this, dataContext, null, "", ActionUiKind.NONE, null))
    }
  }

  /**
   * Holds an already collected list and shows it unchanged. Because showDisabledActions is false,
   * actions that end up disabled are hidden from the popup.
   */
  private class GenerateLinkSummaryAction(private val actions: List<AnAction>, private val editor: Editor) : AnAction(StardustBundle.message("intention.generate.link.summary")) {
    override fun actionPerformed(e: AnActionEvent) {
      JBPopupFactory.getInstance().createActionGroupPopup(
        StardustBundle.message("intention.generate.link.summary.for").toPopupTitle(),
        object : ActionGroup() {
          override fun getChildren(e: AnActionEvent?): Array<AnAction> {
            return actions.toTypedArray()
          }
        },
        DataManager.getInstance().getDataContext(editor.component),
        JBPopupFactory.ActionSelectionAid.MNEMONICS,
        false
      ).showInCenterOf(editor.component)
    }
  }

  /**
   * Matching uses the exact runtime class, so subclasses of A, Chapter or Topic fall through. For
   * any other class the list stays empty. Example: a Chapter gives [currentChapter, currentTopic],
   * while an A whose target is a Topic gives [linkedTopic, currentTopic].
   */
  private fun collectActions(
    currentElement: ModelTagElement,
    targetElement: ModelTagElement,
  ): MutableList<AnAction> {
    return mutableListOf<AnAction>().also { actions ->
      when (currentElement.javaClass) {
        A::class.java -> {
          when (targetElement) {
            is Topic -> {
              actions.add(getAction(linkedTopicActionId))
              actions.add(getAction(currentTopicActionId))
            }

            else -> {
              // The target is not a Topic, so the linked item is the chapter. The second entry
              // depends on whether the link's target XML element is a Topic.
              actions.add(getAction(linkedChapterActionId))
              when (currentElement.getTargetXmlElement()) {
                is Topic -> actions.add(getAction(currentTopicActionId))
                else -> actions.add(getAction(currentChapterActionId))
              }
            }
          }
        }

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
