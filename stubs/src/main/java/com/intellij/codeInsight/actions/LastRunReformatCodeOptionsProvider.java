// Stand-in for the host platform's LastRunReformatCodeOptionsProvider: the reformat options used last (whole file).
package com.intellij.codeInsight.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.psi.PsiFile;

public class LastRunReformatCodeOptionsProvider {
  private final PropertiesComponent properties;

  public LastRunReformatCodeOptionsProvider(PropertiesComponent properties) {
    this.properties = properties;
  }

  public ReformatCodeRunOptions getLastRunOptions(PsiFile file) {
    return new ReformatCodeRunOptions(TextRangeType.WHOLE_FILE);
  }
}
