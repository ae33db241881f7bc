/*
 * Resolves `origin` attribute values to the root tag of a help module's descriptor. The module
 * comes from the `extractFromModule` hook.
 */
package stardust.project.navigation;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.model.ModelTagElement;
import stardust.util.PsiRefUtil;

public class OriginReferenceProvider extends StardustReferenceProviderBase {
  @Override
  public @NotNull ElementPattern getPattern() {
    ElementPattern pattern = PsiRefUtil.patternForValueOf("origin", false);

    return pattern;
  }

  @Override
  public @NotNull PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
    // Each matched element gets exactly one reference, with no check of the element's type.
    return new PsiReference[] {new OriginReference(psiElement)};
  }

  public static class OriginReference extends HelpModuleBasedReference {
    public OriginReference(@NotNull PsiElement element) {
      super(element);
    }

    @Override
    protected @Nullable PsiElement extractFromModule(@NotNull HelpModule helpModule) {
      // A module without a descriptor, or a descriptor without a root, leaves the reference
      // unresolved.
      Ihp ihp = helpModule.getDescriptor();
      ModelTagElement root = ihp == null ? null : ihp.getRoot();
      return root == null? null : root.getBaseElement();
    }
  }
}
