// Stand-in for the host platform's XMLParserDefinition: XML (and HTML) files get XmlFileImpl, parsed by the stand-in's
// own markup parser.
package com.intellij.lang.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;

public class XMLParserDefinition implements ParserDefinition {
  /**
   * Both lexer and parser throw here, whereas the host platform's definition gives an XML lexer
   * and parser.
   */
  @Override
  public Lexer createLexer(Project project) {
    throw new UnsupportedOperationException("XML is read by the stand-in's own parser");
  }

  @Override
  public PsiParser createParser(Project project) {
    throw new UnsupportedOperationException("XML is read by the stand-in's own parser");
  }

  @Override
  public IFileElementType getFileNodeType() {
    return XmlElementType.XML_FILE;
  }

  /**
   * Empty here, where the host platform gives the XML comment tokens.
   */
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

  /** HTML and its dialects get an HTML file, other XML an XML file. */
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    if (viewProvider.getBaseLanguage().isKindOf(HTMLLanguage.INSTANCE)) {
      return new HtmlFileImpl(viewProvider, new IFileElementType("HTML_FILE", viewProvider.getBaseLanguage()));
    }
    return new XmlFileImpl(viewProvider, XmlElementType.XML_FILE);
  }
}
