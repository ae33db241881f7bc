/*
 * Links the `start-from` attribute of `toc` elements to an article by id. It creates one reference
 * over the whole value and leaves resolution to the inherited article-id reference.
 */
package stardust.project.navigation;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public class TocStartFromReferenceProvider extends ArticleIdReferenceProviderBase {

  @Override
  public @NotNull ElementPattern<?> getPattern() {
    return PsiRefUtil.patternForValueOf("start-from", "toc", false);
  }

  @Override
  public @NotNull PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement,
                                                        @NotNull ProcessingContext processingContext) {
    // Unlike the product-id providers, this one does not split the value on commas.
    return new PsiReference[] { new TocStartFromReference(psiElement) };
  }

  /**
   * Package-private subtype with no behaviour of its own beyond ArticleIdReference.
   */
  static class TocStartFromReference extends ArticleIdReference {

    public TocStartFromReference(@NotNull PsiElement element) {
      super(element);
    }

  }
}
