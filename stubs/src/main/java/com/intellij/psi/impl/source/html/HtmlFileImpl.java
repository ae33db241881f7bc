// Stand-in for the host platform's HtmlFileImpl: the PSI of an HTML (or HTML dialect) file.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.tree.IElementType;

public class HtmlFileImpl extends XmlFileImpl {
  public HtmlFileImpl(FileViewProvider viewProvider, IElementType elementType) {
    super(viewProvider, elementType);
  }
}
