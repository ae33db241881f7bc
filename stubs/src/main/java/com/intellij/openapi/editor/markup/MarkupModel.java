// Stand-in for the host platform's MarkupModel: the highlighters added to an editor.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.ArrayList;
import java.util.List;

public class MarkupModel {
  private final List<RangeHighlighter> highlighters = new ArrayList<>();

  public RangeHighlighter addRangeHighlighter(TextAttributesKey key, int startOffset, int endOffset, int layer,
                                              HighlighterTargetArea targetArea) {
    RangeHighlighter highlighter = new RangeHighlighter(this, startOffset, endOffset, layer, key, targetArea);
    highlighters.add(highlighter);
    return highlighter;
  }

  public RangeHighlighter addLineHighlighter(TextAttributesKey key, int line, int layer) {
    // The line number itself is stored as both the start and end offset, while the platform
    // converts the line to its document offsets.
    RangeHighlighter highlighter = new RangeHighlighter(this, line, line, layer, key, HighlighterTargetArea.LINES_IN_RANGE);
    highlighters.add(highlighter);
    return highlighter;
  }

  public void removeHighlighter(RangeHighlighter highlighter) {
    highlighters.remove(highlighter);
  }

  public void removeAllHighlighters() {
    highlighters.clear();
  }

  public RangeHighlighter[] getAllHighlighters() {
    return highlighters.toArray(new RangeHighlighter[0]);
  }
}
