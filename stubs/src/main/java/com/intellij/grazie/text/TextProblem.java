// Stand-in for the host platform's TextProblem: a problem a text checker found in a TextContent.
package com.intellij.grazie.text;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public abstract class TextProblem {
  private final TextContent text;
  private final List<TextRange> highlightRanges;

  protected TextProblem(TextContent text, List<TextRange> highlightRanges) {
    this.text = text;
    this.highlightRanges = List.copyOf(highlightRanges);
  }

  public TextContent getText() {
    return text;
  }

  /** The ranges to highlight, in text offsets. */
  public List<TextRange> getHighlightRanges() {
    return highlightRanges;
  }

  public abstract String getShortMessage();

  public abstract String getDescriptionTemplate(boolean isOnTheFly);

  public String getTooltipTemplate() {
    return getDescriptionTemplate(true);
  }
}
