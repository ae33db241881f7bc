// Stand-in for the bundled TextMate plug-in's service: knows the grammars of installed TextMate bundles; this host installs none.
package org.jetbrains.plugins.textmate;

public final class TextMateService {
  private static final TextMateService INSTANCE = new TextMateService();

  /** A grammar of an installed bundle. */
  public record LanguageDescriptor(String scopeName) {
  }

  public static TextMateService getInstance() {
    return INSTANCE;
  }

  /** The grammar for files with this extension; null as no bundle is installed to cover any extension. */
  public LanguageDescriptor getLanguageDescriptorByExtension(String extension) {
    return null;
  }
}
