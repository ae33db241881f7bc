// Stand-in for the host platform's TokenSet: a set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TokenSet {
  /**
   * Calling contains(null) on this set throws, because Set.of rejects null; the platform's
   * TokenSet answers false.
   */
  public static final TokenSet EMPTY = new TokenSet(Set.of());

  private final Set<IElementType> types;

  private TokenSet(Set<IElementType> types) {
    this.types = types;
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)));
  }

  public static TokenSet orSet(TokenSet... sets) {
    Set<IElementType> result = new LinkedHashSet<>();
    for (TokenSet set : sets) result.addAll(set.types);
    return new TokenSet(result);
  }

  public boolean contains(IElementType type) {
    return types.contains(type);
  }

  public IElementType[] getTypes() {
    return types.toArray(new IElementType[0]);
  }
}
