// Stand-in for the host platform's PsiReferenceRegistrar: collects the (pattern, provider) pairs contributors register.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
  public static final double DEFAULT_PRIORITY = 0.0;
  public static final double HIGHER_PRIORITY = 100.0;
  public static final double LOWER_PRIORITY = -100.0;

  /** One registration; {@code language} (the contributor's, null for any) is the language of the elements it serves. */
  public record Registration(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority, String language) {
  }

  private final List<Registration> registrations = new ArrayList<>();
  private final String language;

  public PsiReferenceRegistrar(String language) {
    this.language = language;
  }

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
  }

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider, double priority) {
    registrations.add(new Registration(pattern, provider, priority, language));
  }

  public List<Registration> getRegistrations() {
    return registrations;
  }
}
