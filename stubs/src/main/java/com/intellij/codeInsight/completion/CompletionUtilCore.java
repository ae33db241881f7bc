// Stand-in for the host platform's CompletionUtilCore: the dummy identifier written at the caret in the completion copy.
package com.intellij.codeInsight.completion;

public class CompletionUtilCore {
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
  public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
}
