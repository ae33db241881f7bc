/*
 * Declares a missing variable at module level by adding a new Var to the variables list of the
 * module that holds the file. The new item takes the reference text as id, type "string" and an
 * empty value. It is offered only when the DOM element at the caret is a ContentElement. Its text
 * comes from StardustMessages, not from the bundle the block-level fix uses.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.items.Var;
import stardust.project.dom.content.ContentElement;
import stardust.util.StardustMessages;

class UnresovedVariableQuickFixProject implements IntentionAction {
  private final PsiReference ref;

  public UnresovedVariableQuickFixProject(PsiReference ref) {
    this.ref = ref;
  }

  @Override
  @Nls
  @NotNull
  public String getText() {
    return StardustMessages.getInstance().getMessage("inspection.fix.create.project.variable", ((PsiReferenceBase)ref).getValue());
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // DomUtil.getDomElement(editor, file) looks up the DOM element at the caret position.
    return editor != null && file != null && DomUtil.getDomElement(editor, file) instanceof ContentElement;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    if (editor == null || file == null) {
      return;
    }

    // Here the caret element is only checked for null, not for its type.
    DomElement domElement = DomUtil.getDomElement(editor, file);
    if (domElement != null) {
      HelpModule module = HelpSolution.moduleForPsiElement(file);
      // If there is no module or no variables element, nothing is added and no error is reported.
      if (module != null && module.getVariables() != null) {
        // newItem attaches the Var to the DOM, and the setters then fill it in place. For a
        // reference "build", this yields id build, type string and an empty value.
        Var newVar = module.getVariables().newItem();
        newVar.getId().setStringValue(((PsiReferenceBase)ref).getValue());
        newVar.getType().setStringValue("string");
        newVar.getValue().setStringValue("");
      }
    }
  }

  @Override
  public boolean startInWriteAction() {
    // True, because invoke changes the DOM model.
    return true;
  }

}
