// Stand-in for the host platform's LayeredLexer: a lexer whose tokens of some types are split further by other lexers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayeredLexer extends Lexer {
  private final Lexer base;
  private final Map<IElementType, Lexer> layers = new HashMap<>();
  private final List<int[]> tokens = new ArrayList<>();
  private final List<IElementType> types = new ArrayList<>();
  private CharSequence buffer = "";
  private int bufferEnd;
  private int index;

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
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    this.buffer = buffer;
    this.bufferEnd = endOffset;
    tokens.clear();
    types.clear();
    base.start(buffer, startOffset, endOffset, initialState);
    while (base.getTokenType() != null) {
      Lexer layer = layers.get(base.getTokenType());
      if (layer != null) {
        layer.start(buffer, base.getTokenStart(), base.getTokenEnd(), 0);
        while (layer.getTokenType() != null) {
          tokens.add(new int[]{layer.getTokenStart(), layer.getTokenEnd()});
          types.add(layer.getTokenType());
          layer.advance();
        }
      }
      else {
        tokens.add(new int[]{base.getTokenStart(), base.getTokenEnd()});
        types.add(base.getTokenType());
      }
      base.advance();
    }
    index = 0;
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return index < types.size() ? types.get(index) : null;
  }

  @Override
  public int getTokenStart() {
    return index < tokens.size() ? tokens.get(index)[0] : bufferEnd;
  }

  @Override
  public int getTokenEnd() {
    return index < tokens.size() ? tokens.get(index)[1] : bufferEnd;
  }

  @Override
  public void advance() {
    index++;
  }

  @Override
  public CharSequence getBufferSequence() {
    return buffer;
  }

  @Override
  public int getBufferEnd() {
    return bufferEnd;
  }
}
