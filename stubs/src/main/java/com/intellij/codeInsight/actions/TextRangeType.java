// Stand-in for the host platform's TextRangeType: which part of a file a reformat works on.
package com.intellij.codeInsight.actions;

public enum TextRangeType {
  SELECTED_TEXT, VCS_CHANGED_TEXT, WHOLE_FILE
}
