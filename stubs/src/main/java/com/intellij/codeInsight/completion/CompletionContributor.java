// Stand-in for the host platform's CompletionContributor: holds providers with the pattern and type they are extended
// for; fillCompletionVariants runs those whose pattern accepts the position.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Registration(CompletionType type, ElementPattern<? extends PsiElement> place,
                              CompletionProvider<CompletionParameters> provider) {
  }

  private final List<Registration> registrations = new ArrayList<>();

  /** A null type extends the provider to every completion type. */
  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    registrations.add(new Registration(type, place, provider));
  }

  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Registration registration : registrations) {
      if (registration.type != null && registration.type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (!registration.place.accepts(parameters.getPosition(), context)) continue;
      registration.provider.addCompletionVariants(parameters, context, result);
      if (result.isStopped()) return;
    }
  }

  public AutoCompletionDecision handleAutoCompletionPossibility(AutoCompletionContext context) {
    return null;
  }
}
