// Stand-in for the host platform's rule checker helpers: converts the rule engine's ranges into the IDE's.
package com.intellij.grazie.pro;

import com.intellij.openapi.util.TextRange;

public final class TreeRuleChecker {
  private TreeRuleChecker() {
  }

  public static TextRange toIdeaRange(ai.grazie.rules.tree.TextRange range) {
    return new TextRange(range.start(), range.end());
  }
}
