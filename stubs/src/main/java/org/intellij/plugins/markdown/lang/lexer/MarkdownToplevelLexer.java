// Stand-in for the Markdown plug-in's MarkdownToplevelLexer: gives the tokens of a Markdown text (the leaves of the
// Markdown parser's tree, in order).
package org.intellij.plugins.markdown.lang.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import org.intellij.markdown.ast.ASTNode;
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor;
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor;
import org.intellij.markdown.parser.MarkdownParser;
import org.intellij.plugins.markdown.lang.MarkdownElementType;

import java.util.ArrayList;
import java.util.List;

public class MarkdownToplevelLexer extends Lexer {
  private final MarkdownFlavourDescriptor flavour;
  private CharSequence buffer = "";
  private int bufferEnd;
  private final List<ASTNode> tokens = new ArrayList<>();
  private int index;
  private int offset;

  public MarkdownToplevelLexer() {
    this(new GFMFlavourDescriptor());
  }

  public MarkdownToplevelLexer(MarkdownFlavourDescriptor flavour) {
    this.flavour = flavour;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    this.buffer = buffer;
    this.bufferEnd = endOffset;
    this.offset = startOffset;
    tokens.clear();
    ASTNode root = new MarkdownParser(flavour).buildMarkdownTreeFromString(buffer.subSequence(startOffset, endOffset).toString());
    collectLeaves(root);
    index = 0;
  }

  private void collectLeaves(ASTNode node) {
    if (node.getChildren().isEmpty()) tokens.add(node);
    else for (ASTNode child : node.getChildren()) collectLeaves(child);
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return index < tokens.size() ? MarkdownElementType.platformType(tokens.get(index).getType()) : null;
  }

  @Override
  public int getTokenStart() {
    return index < tokens.size() ? offset + tokens.get(index).getStartOffset() : bufferEnd;
  }

  @Override
  public int getTokenEnd() {
    return index < tokens.size() ? offset + tokens.get(index).getEndOffset() : bufferEnd;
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
