// Stand-in for the host platform's HtmlInTextCompletionEnabler: allows HTML tag completion in text without a bracket.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public interface HtmlInTextCompletionEnabler {
  boolean isEnabledInFile(PsiFile file);
}
