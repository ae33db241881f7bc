// Stand-in for the host platform's CodeInsightSettings: the editing assistance switches (their defaults).
package com.intellij.codeInsight;

public class CodeInsightSettings {
  private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();

  public boolean AUTOINSERT_PAIR_BRACKET = true;
  public boolean AUTOINSERT_PAIR_QUOTE = true;

  public static CodeInsightSettings getInstance() {
    return INSTANCE;
  }
}
