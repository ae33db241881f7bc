package com.intellij.writerside.intentions;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.util.StardustMessages;

/**
 * Creates ordered (numbered) list from the set of lines.
 * Is available when having set a selection over the text.
 */
public class SelectionToListIntentionNumbered extends SelectionToElementIntentionBase {
  @Override
  public @Nls @NotNull String getText() {
    return StardustMessages.getInstance().getMessage("intention.convert.selected.lines.to.numbered.list");
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return StardustMessages.getInstance().getMessage("intention.convert.lines.to.numbered.list");
  }

  @Override
  @NotNull String getRootTagName() {
    return "list";
  }

  /**
   * The attribute marks the list as numbered; without it this would produce the same markup as the
   * bulleted variant.
   */
  @Override
  @Nullable String getRootAttributes() {
    return "type=\"decimal\"";
  }

  @Override
  @NotNull String[] getLineTagNames() {
    return new String[]{"li"};
  }
}
