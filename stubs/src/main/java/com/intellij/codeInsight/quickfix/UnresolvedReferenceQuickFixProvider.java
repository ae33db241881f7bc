// Stand-in for the host platform's UnresolvedReferenceQuickFixProvider: offers fixes for unresolved references of a
// class; registerFixes(reference) asks every registered provider (<codeInsight.unresolvedReferenceQuickFixProvider>).
package com.intellij.codeInsight.quickfix;

import com.intellij.codeInsight.daemon.QuickFixActionRegistrar;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.psi.PsiReference;
import host.Extensions;

import java.util.List;

/**
 * registerReferenceFixes here makes its own registrar and returns its actions; the platform's
 * fills a registrar passed in.
 */
public abstract class UnresolvedReferenceQuickFixProvider<T extends PsiReference> {
  public abstract void registerFixes(T ref, QuickFixActionRegistrar registrar);

  public abstract Class<T> getReferenceClass();

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List<IntentionAction> registerReferenceFixes(PsiReference reference) {
    QuickFixActionRegistrar registrar = new QuickFixActionRegistrar();
    for (Object o : Extensions.instances("com.intellij.codeInsight.unresolvedReferenceQuickFixProvider")) {
      if (o instanceof UnresolvedReferenceQuickFixProvider provider && provider.getReferenceClass().isInstance(reference)) {
        provider.registerFixes(reference, registrar);
      }
    }
    return registrar.getActions();
  }
}
