// Stand-in for the host platform's InsertRequiredAttributeFix: adds a missing attribute to a tag (the first offered value,
// or empty) and puts the caret in its value.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

public class InsertRequiredAttributeFix implements IntentionAction, LocalQuickFix {
  private final XmlTag tag;
  private final String attributeName;
  private final String[] values;

  public InsertRequiredAttributeFix(XmlTag tag, String attributeName, String... values) {
    this.tag = tag;
    this.attributeName = attributeName;
    this.values = values;
  }

  @Override
  public String getText() {
    return "Insert required attribute " + attributeName;
  }

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public String getFamilyName() {
    return "Insert required attribute";
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return tag.isValid() && tag.getAttribute(attributeName) == null;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    // Sets the first offered value, or an empty one, directly and only moves the caret into it;
    // the platform's fix instead starts a live template where the value is typed or chosen.
    XmlAttribute attribute = tag.setAttribute(attributeName, values.length > 0 ? values[0] : "");
    if (editor != null && attribute != null && attribute.getValueElement() != null) {
      editor.getCaretModel().moveToOffset(attribute.getValueElement().getTextRange().getStartOffset() + 1);
    }
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    invoke(project, null, tag.getContainingFile());
  }
}
