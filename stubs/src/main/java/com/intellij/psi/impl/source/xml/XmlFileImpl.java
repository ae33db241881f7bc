// Stand-in for the host platform's XmlFileImpl: the PSI of an XML-based file, parsed by the stand-in's markup parser.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

public class XmlFileImpl extends PsiFileImpl implements XmlFile {
  public XmlFileImpl(FileViewProvider viewProvider, IElementType elementType) {
    super(elementType, viewProvider);
  }

  /**
   * The whole text as XML; for the template-data file of a Markdown file only the HTML blocks and inline tags the
   * Markdown parser finds (in the flavour of the view's Markdown file) are read as markup, the rest becomes outer-language
   * leaves.
   */
  @Override
  protected void parseContent(String text) {
    if (getContentElementType() == org.intellij.plugins.markdown.lang.MarkdownElementTypes.MARKDOWN_TEMPLATE_DATA) {
      var markdown = (org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile)getViewProvider().getPsi(org.intellij.plugins.markdown.lang.MarkdownLanguage.INSTANCE);
      rawAddChild(XmlParser.parseTemplateData(text, getLanguage(), getContentElementType(), markdown.htmlRanges(text)));
    }
    else {
      rawAddChild(XmlParser.parseDocument(text, getLanguage()));
    }
  }

  @Override
  public XmlDocument getDocument() {
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlDocument document) return document;
    }
    return null;
  }

  @Override
  public XmlTag getRootTag() {
    XmlDocument document = getDocument();
    return document == null ? null : document.getRootTag();
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlFile(this);
    else visitor.visitFile(this);
  }
}
