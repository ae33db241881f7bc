// Stand-in for the host platform's RenameUtil: renames an element and the references among the usages.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;

public final class RenameUtil {
  private RenameUtil() {
  }

  public static void doRenameGenericNamedElement(PsiElement namedElement, String newName, UsageInfo[] usages,
                                                 RefactoringElementListener listener) {
    // Renames each valid usage's reference by text; the platform instead binds
    // BindablePsiReference usages to the element after renaming it.
    for (UsageInfo usage : usages) {
      if (usage.getReference() != null && usage.isValid()) usage.getReference().handleElementRename(newName);
    }
    PsiElement renamed = namedElement;
    if (namedElement instanceof PsiNamedElement named) renamed = named.setName(newName);
    else if (namedElement instanceof com.intellij.psi.PsiFileSystemItem item) renamed = item.setName(newName);
    else if (namedElement instanceof XmlAttributeValue value && value.getParent() instanceof com.intellij.psi.xml.XmlAttribute attribute) {
      attribute.setValue(newName);
    }
    if (listener != null) listener.elementRenamed(renamed);
  }
}
