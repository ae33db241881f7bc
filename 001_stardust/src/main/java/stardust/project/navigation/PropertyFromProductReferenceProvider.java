/*
 * Applies the product-id resolution of its base class to `from-product` attribute values on
 * `property` elements, so each comma-separated entry links to a product definition; the nested
 * reference type adds no behaviour and stays a hard reference.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public class PropertyFromProductReferenceProvider extends ProductIdReferenceProviderBase {

  @NotNull
  @Override
  public ElementPattern getPattern() {
    return PsiRefUtil.patternForValueOf("from-product", "property", false);
  }

  @Override
  protected BiFunction<PsiElement, TextRange, PsiReference> constructReference() {
    // Without this override the base factory would create plain ProductIdReference objects.
    return PropertyFromProductReference::new;
  }

  public static class PropertyFromProductReference extends ProductIdReference {

    public PropertyFromProductReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }

  }
}
