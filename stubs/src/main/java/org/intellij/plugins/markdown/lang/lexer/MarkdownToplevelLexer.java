// Stand-in for the Markdown plug-in's MarkdownToplevelLexer: gives the tokens of a Markdown text (the leaves of the
// Markdown parser's tree, in order).
package org.intellij.plugins.markdown.lang.lexer;

import com.intellij.lexer.TokenListLexer;
import org.intellij.markdown.ast.ASTNode;
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor;
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor;
import org.intellij.markdown.parser.MarkdownParser;
import org.intellij.plugins.markdown.lang.MarkdownElementType;

public class MarkdownToplevelLexer extends TokenListLexer {
  private final MarkdownFlavourDescriptor flavour;

  public MarkdownToplevelLexer() {
    this(new GFMFlavourDescriptor());
  }

  public MarkdownToplevelLexer(MarkdownFlavourDescriptor flavour) {
    this.flavour = flavour;
  }

  @Override
  protected void addTokens(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    ASTNode root = new MarkdownParser(flavour).buildMarkdownTreeFromString(buffer.subSequence(startOffset, endOffset).toString());
    collectLeaves(root, startOffset);
  }

  private void collectLeaves(ASTNode node, int offset) {
    if (node.getChildren().isEmpty()) {
      addToken(offset + node.getStartOffset(), offset + node.getEndOffset(), MarkdownElementType.platformType(node.getType()));
    }
    else for (ASTNode child : node.getChildren()) collectLeaves(child, offset);
  }
}
