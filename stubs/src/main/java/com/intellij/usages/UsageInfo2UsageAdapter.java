// Stand-in for the host platform's UsageInfo2UsageAdapter: a found usage shown in a usage view; navigating opens its place.
package com.intellij.usages;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.usageView.UsageInfo;

public class UsageInfo2UsageAdapter implements Usage {
  private final UsageInfo usageInfo;

  public UsageInfo2UsageAdapter(UsageInfo usageInfo) {
    this.usageInfo = usageInfo;
  }

  public UsageInfo getUsageInfo() {
    return usageInfo;
  }

  @Override
  public boolean isValid() {
    return usageInfo.isValid();
  }

  @Override
  public void navigate(boolean requestFocus) {
    TextRange range = usageInfo.getNavigationRange();
    if (usageInfo.getVirtualFile() == null || range == null) return;
    new OpenFileDescriptor(usageInfo.getElement().getProject(), usageInfo.getVirtualFile(), range.getStartOffset()).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return isValid() && usageInfo.getVirtualFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  @Override
  public String toString() {
    return usageInfo.toString();
  }
}
