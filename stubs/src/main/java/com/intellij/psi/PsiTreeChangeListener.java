// Stand-in for the host platform's PsiTreeChangeListener: hears that the PSI of a file changed.
package com.intellij.psi;

import java.util.EventListener;

public interface PsiTreeChangeListener extends EventListener {
  void beforeChildrenChange(PsiTreeChangeEvent event);

  void childrenChanged(PsiTreeChangeEvent event);
}
