// Stand-in for the bundled TextMate plug-in's parser definition: text in a TextMate language is a plain file (no
// grammar tokenises it here).
package org.jetbrains.plugins.textmate;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class TextMateParserDefinition implements ParserDefinition {
  private static final IFileElementType FILE = new IFileElementType("TEXTMATE_FILE", TextMateLanguage.LANGUAGE);

  /**
   * Lexer and parser requests throw in this stub, unlike the TextMate plug-in, which builds both
   * from the file's grammar.
   */
  @Override
  public Lexer createLexer(Project project) {
    throw new UnsupportedOperationException("No TextMate grammar is run here");
  }

  @Override
  public PsiParser createParser(Project project) {
    throw new UnsupportedOperationException("No TextMate grammar is run here");
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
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
    return node.getPsi();
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new PsiPlainTextFileImpl(viewProvider);
  }
}
