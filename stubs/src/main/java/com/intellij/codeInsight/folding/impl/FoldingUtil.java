// Stand-in for the host platform's FoldingUtil: finds an editor's fold regions.
package com.intellij.codeInsight.folding.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;

public final class FoldingUtil {
  private FoldingUtil() {
  }

  /** The first region that starts on the line, or null. */
  public static FoldRegion findFoldRegionStartingAtLine(Editor editor, int line) {
    for (FoldRegion region : editor.getFoldingModel().getAllFoldRegions()) {
      if (region.isValid() && editor.getDocument().getLineNumber(region.getStartOffset()) == line) return region;
    }
    return null;
  }
}
