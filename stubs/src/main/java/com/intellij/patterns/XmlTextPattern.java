// Stand-in for the host platform's XML text pattern: conditions on the text inside a tag.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlText;

public class XmlTextPattern extends PsiElementPattern<XmlText, XmlTextPattern> {
  protected XmlTextPattern() {
    super(XmlText.class);
  }
}
