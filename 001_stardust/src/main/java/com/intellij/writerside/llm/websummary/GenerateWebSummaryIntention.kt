/*
 * An editor intention that generates a web summary by running a platform action whose id each
 * subclass supplies through getCurrentTopicActionId. It is offered only when the file resolves to
 * an article with a root. Invoking it wraps the editor's data context in a synthetic action event
 * and calls the action directly, so the action sees the same context as one started from that
 * editor.
 */
package com.intellij.writerside.llm.websummary

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.writerside.llm.findArticleByPsiFile
import stardust.util.StardustBundle

internal abstract class GenerateWebSummaryIntention : IntentionAction {
  /**
   * Returning false keeps invocation outside a write action, so the action may do its own
   * threading and writes.
   */
  override fun startInWriteAction(): Boolean = false

  override fun getFamilyName(): String = StardustBundle.message("intention.category.ai")

  override fun getText(): String = StardustBundle.message("intention.generate.web.summary")

  abstract fun getCurrentTopicActionId(): String

  private val actionManager = ActionManager.getInstance()
  /**
   * Resolved by id on every access rather than cached, so each invocation looks the action up
   * again.
   */
  private val action: AnAction
    get() = actionManager.getAction(getCurrentTopicActionId())

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (editor == null || file == null) return false

    val article = project.findArticleByPsiFile(file)
    return article?.root != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return

    // Read once into a local so the event and the call use the same action instance.
    val action = this.action
    val editorDataContext = EditorUtil.getEditorDataContext(editor)
    val event = AnActionEvent.createEvent(action, editorDataContext, null, "", ActionUiKind.NONE, null)
    action.actionPerformed(event)
  }
}
