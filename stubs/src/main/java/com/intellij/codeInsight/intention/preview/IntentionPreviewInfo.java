// Stand-in for the host platform's IntentionPreviewInfo: what an intention's preview shows (nothing, or the diff).
package com.intellij.codeInsight.intention.preview;

public class IntentionPreviewInfo {
  public static final IntentionPreviewInfo EMPTY = new IntentionPreviewInfo("empty");
  public static final IntentionPreviewInfo DIFF = new IntentionPreviewInfo("diff");

  private final String kind;

  protected IntentionPreviewInfo(String kind) {
    this.kind = kind;
  }

  @Override
  public String toString() {
    return kind;
  }
}
