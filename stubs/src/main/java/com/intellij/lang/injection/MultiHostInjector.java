// Stand-in for the host platform's MultiHostInjector: injects other languages into host elements; inject(element)
// collects what the host's and the registered injectors (<multiHostInjector>) report.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import host.Extensions;

import java.util.ArrayList;
import java.util.List;

public interface MultiHostInjector {
  void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

  List<? extends Class<? extends PsiElement>> elementsToInjectIn();

  /** One injection: the language and the host ranges with their prefixes. */
  record Injection(Language language, String extension, List<String> places) {
  }

  /** The injections into the element and the elements below it, in text order. */
  static List<Injection> injectAll(PsiElement root) {
    List<Injection> result = new ArrayList<>(inject(root));
    for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) result.addAll(injectAll(child));
    return result;
  }

  static List<Injection> inject(PsiElement context) {
    List<Injection> result = new ArrayList<>();
    MultiHostRegistrar registrar = new MultiHostRegistrar() {
      private Language language;
      private String extension;
      private List<String> places;

      @Override
      public MultiHostRegistrar startInjecting(Language language, String extension) {
        this.language = language;
        this.extension = extension;
        this.places = new ArrayList<>();
        return this;
      }

      @Override
      public MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost) {
        places.add((prefix == null ? "" : prefix) + rangeInsideHost.shiftRight(host.getTextRange().getStartOffset()) + (suffix == null ? "" : suffix));
        return this;
      }

      @Override
      public void doneInjecting() {
        result.add(new Injection(language, extension, places));
      }
    };
    // The bundled Markdown plug-in's injector first, then the registered ones.
    List<Object> injectors = new ArrayList<>(List.of(new org.intellij.plugins.markdown.injection.CodeFenceInjector()));
    injectors.addAll(Extensions.instances("com.intellij.multiHostInjector"));
    for (Object o : injectors) {
      if (!(o instanceof MultiHostInjector injector)) continue;
      for (Class<? extends PsiElement> type : injector.elementsToInjectIn()) {
        if (type.isInstance(context)) {
          injector.getLanguagesToInject(registrar, context);
          break;
        }
      }
    }
    return result;
  }
}
