// Stand-in for the host platform's SyntaxTraverser: walks PSI trees; here the walk up through an element's parents.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.List;

public final class SyntaxTraverser {
  private SyntaxTraverser() {
  }

  public static Api psiApi() {
    return new Api();
  }

  /** How the tree is read: through PsiElement parents. */
  public static final class Api {
    /** The element and its parents up to the file, nearest first. */
    public List<PsiElement> parents(PsiElement element) {
      List<PsiElement> result = new ArrayList<>();
      for (PsiElement current = element; current != null; current = current instanceof PsiFile ? null : current.getParent()) {
        result.add(current);
      }
      return result;
    }
  }
}
