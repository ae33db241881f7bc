// Stand-in for the host platform's FoldingModel: the fold regions of an editor.
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

public class FoldingModel {
  private final List<FoldRegion> regions = new ArrayList<>();

  /**
   * Any range is added, even one crossing an existing region; the platform's model gives null for
   * such a region.
   */
  public FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText) {
    FoldRegion region = new FoldRegion(startOffset, endOffset, placeholderText, null);
    regions.add(region);
    return region;
  }

  public void addRegion(FoldRegion region) {
    regions.add(region);
  }

  public void removeFoldRegion(FoldRegion region) {
    regions.remove(region);
  }

  public void clearFoldRegions() {
    regions.clear();
  }

  public FoldRegion[] getAllFoldRegions() {
    return regions.toArray(new FoldRegion[0]);
  }

  public FoldRegion getCollapsedRegionAtOffset(int offset) {
    for (FoldRegion region : regions) {
      if (!region.isExpanded() && region.getStartOffset() <= offset && offset < region.getEndOffset()) return region;
    }
    return null;
  }

  public void runBatchFoldingOperation(Runnable operation) {
    operation.run();
  }
}
