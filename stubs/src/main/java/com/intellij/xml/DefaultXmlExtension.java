// Stand-in for the host platform's DefaultXmlExtension: the XML editing behaviour for files no other extension takes.
package com.intellij.xml;

import com.intellij.psi.PsiFile;

public class DefaultXmlExtension extends XmlExtension {
  public static final XmlExtension DEFAULT_EXTENSION = new DefaultXmlExtension();

  @Override
  public boolean isAvailable(PsiFile file) {
    return true;
  }
}
