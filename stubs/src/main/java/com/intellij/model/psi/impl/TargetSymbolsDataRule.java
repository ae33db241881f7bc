// Stand-in for the host platform's TargetSymbolsDataRule: the symbols at the caret, as a data context value.
package com.intellij.model.psi.impl;

import com.intellij.ide.impl.dataRules.GetDataRule;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.editor.Caret;
import com.intellij.psi.PsiFile;

/**
 * Symbols declared at the caret, else referenced there; null when none, or file or caret is
 * missing.
 */
public class TargetSymbolsDataRule implements GetDataRule {
  @Override
  public Object getData(DataProvider dataProvider) {
    Object file = dataProvider.getData(CommonDataKeys.PSI_FILE.getName());
    Object caret = dataProvider.getData(CommonDataKeys.CARET.getName());
    if (!(file instanceof PsiFile psiFile) || !(caret instanceof Caret c)) return null;
    var symbols = TargetSymbolsKt.targetDeclarationAndReferenceSymbols(psiFile, c.getOffset()).getFirst();
    return symbols.isEmpty() ? null : symbols;
  }
}
