// Stand-in for the host platform's LayerDescriptor: a highlighter for tokens of one type inside another language.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class LayerDescriptor {
  private final SyntaxHighlighter layerHighlighter;
  private final String tokenSeparator;

  public LayerDescriptor(SyntaxHighlighter layerHighlighter, String tokenSeparator) {
    this.layerHighlighter = layerHighlighter;
    this.tokenSeparator = tokenSeparator;
  }

  public SyntaxHighlighter getLayerHighlighter() {
    return layerHighlighter;
  }

  public String getTokenSeparator() {
    return tokenSeparator;
  }
}
