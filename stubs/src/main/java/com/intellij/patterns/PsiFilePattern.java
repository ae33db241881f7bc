// Stand-in for the host platform's PsiFilePattern: conditions on a PSI file.
package com.intellij.patterns;

import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

public class PsiFilePattern<T extends PsiFile, Self extends PsiFilePattern<T, Self>> extends PsiElementPattern<T, Self> {
  protected PsiFilePattern(Class<T> aClass) {
    super(aClass);
  }

  protected PsiFilePattern(InitialPatternCondition<T> condition) {
    super(condition);
  }

  public Self withName(String name) {
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return name.equals(t.getName());
      }
    });
  }

  /** A pattern of any file of the class. */
  public static class Capture<T extends PsiFile> extends PsiFilePattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }

    public Capture(InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}
