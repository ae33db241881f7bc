/*
 * Applies the product-id resolution of its base class to `from-keymap-of` values on `shortcut`
 * elements, so each comma-separated entry links to a product definition; the nested reference type
 * adds no behaviour and stays a hard reference.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public class ShortcutFromKeymapReferenceProvider extends ProductIdReferenceProviderBase {

  @NotNull
  @Override
  public ElementPattern getPattern() {
    return PsiRefUtil.patternForValueOf("from-keymap-of", "shortcut", false);
  }

  @Override
  protected BiFunction<PsiElement, TextRange, PsiReference> constructReference() {
    // Without this override the base factory would create plain ProductIdReference objects.
    return ShortcutFromKeymapReference::new;
  }

  public static class ShortcutFromKeymapReference extends ProductIdReference {

    public ShortcutFromKeymapReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }

  }
}
