/*
 * Links each comma-separated entry of an `instance` attribute to a product or instance-group
 * definition, using the list splitting and resolution it inherits from the product-id base class.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public class ProductFilterReferenceProvider extends ProductIdReferenceProviderBase {

  @NotNull
  @Override
  public ElementPattern getPattern() {
    return PsiRefUtil.patternForValueOf("instance", false);
  }

  @Override
  protected BiFunction<PsiElement, TextRange, PsiReference> constructReference() {
    // The base factory would create plain ProductIdReference objects; this one makes every entry a
    // ProductFilterReference instead.
    return ProductFilterReference::new;
  }

  public static class ProductFilterReference extends ProductIdReference {

    public ProductFilterReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }

    @Override
    public boolean isSoft() {
      return true;
    }

  }
}
