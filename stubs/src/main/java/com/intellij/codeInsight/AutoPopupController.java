// Stand-in for the host platform's AutoPopupController: schedules completion popups after typing (recorded; no popup
// is shown here, so a scheduled request is kept for the start to see; its condition is checked when it is taken).
package com.intellij.codeInsight;

import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;


public final class AutoPopupController {
  public static final Key<Boolean> ALLOW_AUTO_POPUP_FOR_SLASHES_IN_PATHS = Key.create("allow.auto.popup.for.slashes.in.paths");

  private final Project project;
  private CompletionType scheduledType;
  private Editor scheduledEditor;
  private Condition<? super PsiFile> scheduledCondition;

  private AutoPopupController(Project project) {
    this.project = project;
  }

  private static final java.util.Map<Project, AutoPopupController> CONTROLLERS = new java.util.WeakHashMap<>();

  public static AutoPopupController getInstance(Project project) {
    synchronized (CONTROLLERS) {
      return CONTROLLERS.computeIfAbsent(project, AutoPopupController::new);
    }
  }

  public void scheduleAutoPopup(Editor editor) {
    scheduleAutoPopup(editor, CompletionType.BASIC, null);
  }

  /** Schedules a popup; it opens later (see takeScheduled) if the condition (if any) then accepts the editor's file. */
  public void scheduleAutoPopup(Editor editor, CompletionType completionType, Condition<? super PsiFile> condition) {
    scheduledEditor = editor;
    scheduledType = completionType;
    scheduledCondition = condition;
  }

  public void autoPopupMemberLookup(Editor editor, Condition<? super PsiFile> condition) {
    scheduleAutoPopup(editor, CompletionType.BASIC, condition);
  }

  /** The completion type of the last scheduled popup for the editor, or null; taking it clears it. */
  public CompletionType takeScheduled(Editor editor) {
    if (scheduledEditor != editor) return null;
    CompletionType type = scheduledType;
    Condition<? super PsiFile> condition = scheduledCondition;
    scheduledEditor = null;
    scheduledType = null;
    scheduledCondition = null;
    if (condition != null) {
      PsiDocumentManager documents = PsiDocumentManager.getInstance(project);
      documents.commitDocument(editor.getDocument());
      PsiFile file = documents.getPsiFile(editor.getDocument());
      if (file == null || !condition.value(file)) return null;
    }
    return type;
  }
}
