// Stand-in for the host platform's HTMLParserDefinition: HTML (also the HTML part of a file in another language) gets
// an HtmlFileImpl, parsed by the stand-in's own markup parser.
package com.intellij.lang.html;

import com.intellij.lang.xml.XMLParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.tree.IFileElementType;

public class HTMLParserDefinition extends XMLParserDefinition {
  private static final IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", HTMLLanguage.INSTANCE);

  @Override
  public IFileElementType getFileNodeType() {
    return HTML_FILE;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new HtmlFileImpl(viewProvider, HTML_FILE);
  }
}
