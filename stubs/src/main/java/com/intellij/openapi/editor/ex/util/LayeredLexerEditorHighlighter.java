// Stand-in for the host platform's LayeredLexerEditorHighlighter: a highlighter with extra layers for token types.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import java.util.LinkedHashMap;
import java.util.Map;

public class LayeredLexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter highlighter;
  private final EditorColorsScheme scheme;
  private final Map<IElementType, LayerDescriptor> layers = new LinkedHashMap<>();

  public LayeredLexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    this.highlighter = highlighter;
    this.scheme = scheme;
  }

  /**
   * Only stores the layer; nothing is lexed here, whereas the platform's highlighter lexes each
   * token of this type again with the layer's highlighter.
   */
  public void registerLayer(IElementType tokenType, LayerDescriptor layerHighlighter) {
    layers.put(tokenType, layerHighlighter);
  }

  public SyntaxHighlighter getSyntaxHighlighter() {
    return highlighter;
  }

  public Map<IElementType, LayerDescriptor> getLayers() {
    return layers;
  }
}
