// Stand-in for the host platform's PsiElementPattern: conditions on a PSI element, its parents, file and siblings.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) {
    super(aClass);
  }

  protected PsiElementPattern(InitialPatternCondition<T> condition) {
    super(condition);
  }

  public Self withParent(Class<? extends PsiElement> parentClass) {
    return withParent(PlatformPatterns.psiElement(parentClass));
  }

  public Self withParent(ElementPattern<? extends PsiElement> pattern) {
    return withSuperParent(1, pattern);
  }

  public Self withSuperParent(int level, ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement element = t;
        for (int i = 0; i < level && element != null; i++) element = element instanceof PsiFile ? null : element.getParent();
        return element != null && pattern.accepts(element, context);
      }
    });
  }

  /** The element itself or one of its ancestors is of the class. */
  public Self inside(Class<? extends PsiElement> ancestorClass) {
    return inside(PlatformPatterns.psiElement(ancestorClass));
  }

  /** The element itself or one of its ancestors is accepted. */
  public Self inside(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (PsiElement element = t; element != null; element = element instanceof PsiFile ? null : element.getParent()) {
          if (pattern.accepts(element, context)) return true;
        }
        return false;
      }
    });
  }

  public Self inFile(ElementPattern<? extends PsiFile> filePattern) {
    return with(new PatternCondition<T>("inFile") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiFile file = t.getContainingFile();
        return file != null && filePattern.accepts(file, context);
      }
    });
  }

  public Self withElementType(IElementType type) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return PsiUtilCore.getElementType(t) == type;
      }
    });
  }

  public Self withText(String text) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return text.equals(t.getText());
      }
    });
  }

  /** The nearest earlier sibling that is not white space is accepted. */
  public Self afterSibling(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("afterSibling") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        // This stub skips white space before testing the previous sibling; the platform's
        // afterSibling tests only the element just before it, and skipping is left to
        // afterSiblingSkipping.
        PsiElement previous = t.getPrevSibling();
        while (previous instanceof PsiWhiteSpace) previous = previous.getPrevSibling();
        return previous != null && pattern.accepts(previous, context);
      }
    });
  }

  /** A pattern of any PSI element of the class. */
  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }

    public Capture(InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}
