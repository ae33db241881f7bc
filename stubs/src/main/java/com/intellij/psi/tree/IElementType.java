// Stand-in for the host platform's IElementType: the kind of a syntax tree node, named and tied to a language.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IElementType {
  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];

  private final String debugName;
  private final Language language;

  public IElementType(String debugName, Language language) {
    this.debugName = debugName;
    this.language = language == null ? Language.ANY : language;
  }

  public Language getLanguage() {
    return language;
  }

  public String getDebugName() {
    return debugName;
  }

  @Override
  public String toString() {
    return debugName;
  }
}
