// Stand-in for the host platform's SimpleDiffChange: a changed block of the side-by-side diff viewer.
package com.intellij.diff.tools.simple;

import com.intellij.diff.tools.util.base.TextDiffChange;

public class SimpleDiffChange extends TextDiffChange {
  SimpleDiffChange(int startLine1, int endLine1, int startLine2, int endLine2) {
    super(startLine1, endLine1, startLine2, endLine2);
  }
}
