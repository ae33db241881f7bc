/*
 * Attaches a reference to the `id` attribute value of rule, instance, toc-element,
 * instance-profile, topic and tip-of-the-day tags. The reference resolves to that same attribute
 * value, so the id serves as its own target.
 */
package stardust.project.navigation;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.util.PsiRefUtil;

public final class ArticleElementIdSelfReferenceProvider extends ArticleElementIdReferenceProviderBase {
  @Override
  public @NotNull ElementPattern<?> getPattern() {
    return PsiRefUtil.patternForValueOf("id",
        Set.of("rule", "instance", "toc-element", "instance-profile", "topic", "tip-of-the-day"),
        false, false);
  }

  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // Only attribute values get a reference. Any other element gets the shared empty array, so it
    // gets no reference at all.
    if (element instanceof XmlAttributeValue attributeValue) {
      var reference = new SelfReference(attributeValue);
      return new PsiReference[] { reference };
    }
    return PsiReference.EMPTY_ARRAY;
  }

  private static class SelfReference extends ArticleElementIdReference<XmlAttributeValue> {
    SelfReference(@NotNull XmlAttributeValue element) {
      super(element);
    }

    /**
     * Returns the element that holds the reference. Resolution therefore always succeeds and lands
     * on the id text where it is declared.
     */
    @Override
    public @Nullable PsiElement resolve() {
      return getElement();
    }
  }
}
