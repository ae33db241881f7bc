// Stand-in for the host platform's PsiSymbolReferenceService: the symbol references of an element, from the providers
// the plug-in descriptor registers (<psi.symbolReferenceProvider hostElementClass=... hostLanguage=...>).
package com.intellij.model.psi;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.psi.PsiElement;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Service
public final class PsiSymbolReferenceService {
  public static PsiSymbolReferenceService getService() {
    return ApplicationManager.getApplication().getService(PsiSymbolReferenceService.class);
  }

  public Collection<? extends PsiSymbolReference> getReferences(PsiElement element) {
    return getReferences(element, PsiSymbolReferenceHints.emptyHints());
  }

  public Collection<? extends PsiSymbolReference> getReferences(PsiElement element, PsiSymbolReferenceHints hints) {
    List<PsiSymbolReference> result = new ArrayList<>();
    // An element that is not a PsiExternalReferenceHost gets an empty list in this stub, and a
    // host gets only provider references; in the platform, the element's own references are
    // returned as well.
    if (!(element instanceof PsiExternalReferenceHost host)) return result;
    for (PluginDescriptor.Element registration : PluginDescriptor.get().extensions("com.intellij.psi.symbolReferenceProvider")) {
      String hostClass = registration.attr("hostElementClass");
      try {
        if (hostClass != null && !Extensions.loadClass(hostClass).isInstance(element)) continue;
      }
      catch (ClassNotFoundException e) {
        continue;
      }
      if (element.getContainingFile() != null && !InspectionEngine.fitsLanguage(registration.attr("hostLanguage"), element.getContainingFile())) {
        continue;
      }
      if (!(Extensions.instance(registration) instanceof PsiSymbolReferenceProvider provider)) continue;
      for (PsiSymbolReference reference : provider.getReferences(host, hints)) {
        int offset = hints.getOffsetInElement();
        if (offset < 0 || reference.getRangeInElement().containsOffset(offset)) result.add(reference);
      }
    }
    return result;
  }

  public <T extends PsiSymbolReference> Collection<T> getReferences(PsiElement element, Class<T> referenceClass) {
    List<T> result = new ArrayList<>();
    for (PsiSymbolReference reference : getReferences(element)) {
      if (referenceClass.isInstance(reference)) result.add(referenceClass.cast(reference));
    }
    return result;
  }
}
