// Stand-in for the host platform's PsiReferenceService: the references of an element, from the element itself and
// from the reference contributors the plug-in descriptor registers (<psi.referenceContributor>) for its language.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;
import host.Extensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PsiReferenceService {
  private static final PsiReferenceService INSTANCE = new PsiReferenceService();
  private volatile List<PsiReferenceRegistrar.Registration> registrations;

  public static PsiReferenceService getService() {
    return INSTANCE;
  }

  private List<PsiReferenceRegistrar.Registration> registrations() {
    if (registrations == null) {
      synchronized (this) {
        if (registrations == null) {
          PsiReferenceRegistrar registrar = new PsiReferenceRegistrar(null);
          // the host's own contributor: references of DOM values made by their converters
          new com.intellij.util.xml.impl.DomReferenceContributor().registerReferenceProviders(registrar);
          List<PsiReferenceRegistrar.Registration> sorted = new ArrayList<>(registrar.getRegistrations());
          // each contributor registers for the language the descriptor gives it
          for (host.PluginDescriptor.Element element : host.PluginDescriptor.get().extensions("com.intellij.psi.referenceContributor")) {
            PsiReferenceRegistrar languageRegistrar = new PsiReferenceRegistrar(element.attr("language"));
            if (Extensions.instance(element) instanceof PsiReferenceContributor contributor) contributor.registerReferenceProviders(languageRegistrar);
            sorted.addAll(languageRegistrar.getRegistrations());
          }
          sorted.sort(Comparator.comparingDouble(PsiReferenceRegistrar.Registration::priority).reversed());
          registrations = sorted;
        }
      }
    }
    return registrations;
  }

  /** The references the registered providers give for the element. */
  public List<PsiReference> getContributedReferences(PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    for (PsiReferenceRegistrar.Registration registration : registrations()) {
      if (registration.language() != null && !element.getLanguage().isKindOf(registration.language())) continue;
      ProcessingContext context = new ProcessingContext();
      if (registration.pattern().accepts(element, context)) {
        for (PsiReference reference : registration.provider().getReferencesByElement(element, context)) {
          if (reference != null) result.add(reference);
        }
      }
    }
    return result;
  }

  /** The element's own references and the contributed ones. */
  public List<PsiReference> getReferences(PsiElement element, Hints hints) {
    return List.of(element.getReferences());
  }

  /** What a caller wants of references: those to a target, or at an offset in the element (all are given here). */
  public static class Hints {
    public static final Hints NO_HINTS = new Hints(null, null);

    public final PsiElement target;
    public final Integer offsetInElement;

    public Hints(PsiElement target, Integer offsetInElement) {
      this.target = target;
      this.offsetInElement = offsetInElement;
    }
  }
}
