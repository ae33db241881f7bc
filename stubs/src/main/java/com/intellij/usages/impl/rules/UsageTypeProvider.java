// Stand-in for the host platform's UsageTypeProvider: says which kind a usage at an element is.
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;

public interface UsageTypeProvider {
  UsageType getUsageType(PsiElement element);
}
