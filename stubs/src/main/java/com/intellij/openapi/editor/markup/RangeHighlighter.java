// Stand-in for the host platform's RangeHighlighter: a highlighted range of an editor's markup.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public class RangeHighlighter {
  private final MarkupModel model;
  /**
   * The offsets are fixed when the highlighter is created and do not move with document edits,
   * unlike the platform's highlighters.
   */
  private final int startOffset;
  private final int endOffset;
  private final int layer;
  private final TextAttributesKey textAttributesKey;
  private final HighlighterTargetArea targetArea;
  private GutterIconRenderer gutterIconRenderer;

  public RangeHighlighter(MarkupModel model, int startOffset, int endOffset, int layer, TextAttributesKey key, HighlighterTargetArea area) {
    this.model = model;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.layer = layer;
    this.textAttributesKey = key;
    this.targetArea = area;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public int getLayer() {
    return layer;
  }

  public TextAttributesKey getTextAttributesKey() {
    return textAttributesKey;
  }

  public HighlighterTargetArea getTargetArea() {
    return targetArea;
  }

  public GutterIconRenderer getGutterIconRenderer() {
    return gutterIconRenderer;
  }

  public void setGutterIconRenderer(GutterIconRenderer renderer) {
    gutterIconRenderer = renderer;
  }

  public boolean isValid() {
    return model.getAllHighlighters().length > 0 && java.util.Arrays.asList(model.getAllHighlighters()).contains(this);
  }

  public void dispose() {
    model.removeHighlighter(this);
  }
}
