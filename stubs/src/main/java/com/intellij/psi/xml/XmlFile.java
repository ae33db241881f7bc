// Stand-in for the host platform's XmlFile: the PSI of an XML-based file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile, XmlElement {
  XmlDocument getDocument();

  XmlTag getRootTag();
}
