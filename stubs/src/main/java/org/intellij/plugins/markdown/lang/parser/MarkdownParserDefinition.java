// Stand-in for the Markdown plug-in's MarkdownParserDefinition: Markdown files get MarkdownFile, parsed with the
// flavour of this definition's parser.
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.lexer.MarkdownToplevelLexer;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;

public class MarkdownParserDefinition implements ParserDefinition {
  public static final IFileElementType MARKDOWN_FILE_ELEMENT_TYPE = new IFileElementType("MARKDOWN_FILE", MarkdownLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
    return new MarkdownToplevelLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new MarkdownParserAdapter();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return MARKDOWN_FILE_ELEMENT_TYPE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Returns the PSI that MarkdownFile already built for the node's type, whereas the plug-in's
    // definition makes the element for the type here.
    return node.getPsi();
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new MarkdownFile(viewProvider);
  }
}
