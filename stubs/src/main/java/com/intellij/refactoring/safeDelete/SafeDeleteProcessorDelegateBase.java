// Stand-in for the host platform's SafeDeleteProcessorDelegateBase: a safe-delete delegate that may show usages itself.
package com.intellij.refactoring.safeDelete;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewManager;
import com.intellij.usages.UsageViewPresentation;

public abstract class SafeDeleteProcessorDelegateBase implements SafeDeleteProcessorDelegate {
  /** The view it showed the usages in, or null to leave it to the default. */
  public UsageView showUsages(UsageInfo[] usages, UsageViewPresentation presentation, UsageViewManager manager, PsiElement[] elements) {
    return null;
  }
}
