package com.intellij.writerside.intentions;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.util.StardustMessages;

/**
 * Creates bulleted list from the set of lines.
 * Is available when having set a selection over the text.
 */
public class SelectionToListIntentionBulleted extends SelectionToElementIntentionBase {

  @Override
  public @Nls @NotNull String getText() {
    return StardustMessages.getInstance().getMessage("intention.convert.selected.lines.to.bulleted.list");
  }

  @Override
  public @NotNull String getFamilyName() {
    return StardustMessages.getInstance().getMessage("intention.convert.lines.to.bulleted.list");
  }

  /**
   * The bulleted variant uses a plain "list" root with no attributes, each line becoming one "li"
   * item.
   */
  @Override
  @NotNull String getRootTagName() {
    return "list";
  }

  @Override
  @NotNull String[] getLineTagNames() {
    return new String[]{"li"};
  }
}
