/*
 * Links an `accepts-web-file-names-ref` value on a `toc-element` to the id reference of a redirect
 * rule. The whole value becomes one reference. The module-based base class supplies the
 * HelpModule, and this code searches that module's redirect rules for an id equal to the value.
 */
package stardust.project.navigation;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.RedirectRules;
import stardust.project.dom.config.items.base.DomItem;
import stardust.util.PsiRefUtil;

public class RedirectRefReferenceProvider extends StardustReferenceProviderBase {


  @NotNull
  @Override
  public ElementPattern getPattern() {
    return PsiRefUtil.patternForValueOf("accepts-web-file-names-ref", "toc-element", false);
  }

  @Override
  public @NotNull PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement,
                                                        @NotNull ProcessingContext processingContext) {
    // The value is not split on commas; it always yields exactly one reference.
    return new PsiReference[] { new RedirectRefReference(psiElement) };
  }

  public static class RedirectRefReference extends HelpModuleBasedReference {

    public RedirectRefReference(@NotNull PsiElement psiElement) {
      super(psiElement);
    }

    @Override
    protected @Nullable PsiElement extractFromModule(@NotNull HelpModule module) {
      RedirectRules rules = module.getRedirects();
      // A module without redirect rules resolves to nothing.
      if (rules == null) {
        return null;
      }
      // The value is read again on each resolve and compared exactly with each rule id; when
      // several rules share an id, the first in getItems order wins.
      String redirectId = getAttributeValueElement().getValue();
      return rules.getItems().stream()
        .filter(it -> redirectId.equals(it.getId().getStringValue()))
        .map(DomItem::getIdRef)
        .findFirst().orElse(null);
    }
  }
}
