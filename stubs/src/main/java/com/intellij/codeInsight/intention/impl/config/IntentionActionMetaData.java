// Stand-in for the host platform's IntentionActionMetaData: a registered intention, its category path and description.
package com.intellij.codeInsight.intention.impl.config;

import com.intellij.codeInsight.intention.IntentionAction;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class IntentionActionMetaData {
  private final IntentionAction action;
  public final String[] myCategory;

  public IntentionActionMetaData(IntentionAction action, String[] category) {
    this.action = action;
    this.myCategory = category;
  }

  public IntentionAction getAction() {
    return action;
  }

  public TextDescriptor getDescription() {
    IntentionAction real = action instanceof IntentionActionWrapper w ? w.getDelegate() : action;
    String path = "intentionDescriptions/" + real.getClass().getSimpleName() + "/description.html";
    // Read at once here, and a missing or unreadable file gives empty text; the platform's
    // TextDescriptor.getText can instead throw IOException.
    try (InputStream in = real.getClass().getClassLoader().getResourceAsStream(path)) {
      return new TextDescriptor(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      return new TextDescriptor("");
    }
  }

  /** The text of a description file. */
  public record TextDescriptor(String text) {
    public String getText() {
      return text;
    }
  }
}
