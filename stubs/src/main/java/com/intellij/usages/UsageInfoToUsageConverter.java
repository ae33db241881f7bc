// Stand-in for the host platform's UsageInfoToUsageConverter: turns found usages into usages of a view.
package com.intellij.usages;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

import java.util.Arrays;
import java.util.Objects;

public final class UsageInfoToUsageConverter {
  private UsageInfoToUsageConverter() {
  }

  public static Usage[] convert(PsiElement[] primaryElements, UsageInfo[] usageInfos) {
    return Arrays.stream(usageInfos).filter(Objects::nonNull).map(UsageInfo2UsageAdapter::new).toArray(Usage[]::new);
  }
}
