package com.intellij.writerside.intentions;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.util.StardustMessages;

/**
 * Creates table from the set of lines.
 * Is available when having set a selection over the text.
 * Each nonempty line becomes a row with a single cell.
 */
public class SelectionToTableIntention extends SelectionToElementIntentionBase {
  @Override
  @NotNull String getRootTagName() {
    return "table";
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return StardustMessages.getInstance().getMessage("intention.convert.lines.to.table");
  }

  /**
   * Outer tag first: each line becomes a row holding a single cell.
   */
  @Override
  @NotNull String[] getLineTagNames() {
    return new String[]{"tr", "td"};
  }

  @Override
  public @Nls @NotNull String getText() {
    return StardustMessages.getInstance().getMessage("intention.convert.selected.lines.to.table");
  }

}
