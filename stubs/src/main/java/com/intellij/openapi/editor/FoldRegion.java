// Stand-in for the host platform's FoldRegion: a folded or unfolded range of an editor with its placeholder (and user data).
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolderBase;

public class FoldRegion extends UserDataHolderBase {
  private final int startOffset;
  private final int endOffset;
  private final String placeholderText;
  private final FoldingGroup group;
  private boolean expanded = true;

  public FoldRegion(int startOffset, int endOffset, String placeholderText, FoldingGroup group) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.placeholderText = placeholderText;
    this.group = group;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public String getPlaceholderText() {
    return placeholderText;
  }

  public FoldingGroup getGroup() {
    return group;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  /**
   * Always true here; the platform's fold region becomes invalid once it is removed from its model
   * or its text is deleted.
   */
  public boolean isValid() {
    return true;
  }

  @Override
  public String toString() {
    return "FoldRegion " + (expanded ? "+" : "-") + "(" + startOffset + ":" + endOffset + "), placeholder='" + placeholderText + "'";
  }
}
