// Stand-in for the host platform's LayeredLexer: a lexer whose tokens of some types are split further by other lexers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

public class LayeredLexer extends TokenListLexer {
  private final Lexer base;
  private final Map<IElementType, Lexer> layers = new HashMap<>();

  public LayeredLexer(Lexer baseLexer) {
    this.base = baseLexer;
  }

  /** Tokens of these types are split by the given lexer. */
  public void registerSelfStoppingLayer(Lexer lexer, IElementType[] startTokens, IElementType[] stopTokens) {
    for (IElementType type : startTokens) layers.put(type, lexer);
  }

  public void registerLayer(Lexer lexer, IElementType... startTokens) {
    for (IElementType type : startTokens) layers.put(type, lexer);
  }

  @Override
  protected void addTokens(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    base.start(buffer, startOffset, endOffset, initialState);
    while (base.getTokenType() != null) {
      Lexer layer = layers.get(base.getTokenType());
      if (layer != null) {
        layer.start(buffer, base.getTokenStart(), base.getTokenEnd(), 0);
        while (layer.getTokenType() != null) {
          addToken(layer.getTokenStart(), layer.getTokenEnd(), layer.getTokenType());
          layer.advance();
        }
      }
      else {
        addToken(base.getTokenStart(), base.getTokenEnd(), base.getTokenType());
      }
      base.advance();
    }
  }
}
