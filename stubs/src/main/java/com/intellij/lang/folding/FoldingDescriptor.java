// Stand-in for the host platform's FoldingDescriptor: a range a folding builder offers to fold, with its node and group.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.util.TextRange;

public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY = new FoldingDescriptor[0];
  public static final FoldingDescriptor[] EMPTY_ARRAY = EMPTY;

  private final ASTNode element;
  private final TextRange range;
  private final FoldingGroup group;

  public FoldingDescriptor(ASTNode node, TextRange range) {
    this(node, range, null);
  }

  /**
   * No range check here, while the host platform's constructor rejects an empty range.
   */
  public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group) {
    this.element = node;
    this.range = range;
    this.group = group;
  }

  public ASTNode getElement() {
    return element;
  }

  public TextRange getRange() {
    return range;
  }

  public FoldingGroup getGroup() {
    return group;
  }

  @Override
  public String toString() {
    return range + (group != null ? " group " + group : "");
  }
}
