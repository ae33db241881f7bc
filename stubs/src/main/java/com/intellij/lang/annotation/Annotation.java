// Stand-in for the host platform's Annotation: one highlighting an annotator reported (range, severity, message, fixes).
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.List;

/**
 * Unlike the host platform's Annotation, which lets fixes and attributes be added after it is
 * made, this record stays as built.
 */
public record Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message, String tooltip,
                         TextAttributesKey textAttributesKey, TextAttributes enforcedTextAttributes, boolean fileLevel,
                         List<IntentionAction> fixes) {
  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public HighlightSeverity getSeverity() {
    return severity;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return severity + " [" + startOffset + ".." + endOffset + "] " + (message == null ? "" : message)
           + (textAttributesKey != null ? " (" + textAttributesKey.getExternalName() + ")" : "")
           + (fixes.isEmpty() ? "" : " fixes: " + fixes.stream().map(IntentionAction::getText).toList());
  }
}
