// Stand-in for the host platform's UnifiedDiffChange: a changed block of the unified diff viewer.
package com.intellij.diff.tools.fragmented;

import com.intellij.diff.tools.util.base.TextDiffChange;

public class UnifiedDiffChange extends TextDiffChange {
  UnifiedDiffChange(int startLine1, int endLine1, int startLine2, int endLine2) {
    super(startLine1, endLine1, startLine2, endLine2);
  }
}
