// Stand-in for the host platform's PrefixMatcher: decides which completion variants fit the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class PrefixMatcher {
  public static final PrefixMatcher ALWAYS_TRUE = new PlainPrefixMatcher("") {
    @Override
    public boolean prefixMatches(String name) {
      return true;
    }

    @Override
    public PrefixMatcher cloneWithPrefix(String prefix) {
      // Ignores the prefix and still matches every name, while the platform's ALWAYS_TRUE clones
      // into a matcher of the new prefix.
      return this;
    }
  };

  protected final String myPrefix;

  protected PrefixMatcher(String prefix) {
    this.myPrefix = prefix;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(String name);

  public boolean prefixMatches(LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (prefixMatches(s)) return true;
    }
    return false;
  }

  public abstract PrefixMatcher cloneWithPrefix(String prefix);

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myPrefix + ")";
  }
}
