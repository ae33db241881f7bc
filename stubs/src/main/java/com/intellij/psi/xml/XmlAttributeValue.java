// Stand-in for the host platform's XmlAttributeValue: the quoted value of an attribute.
package com.intellij.psi.xml;

import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.openapi.util.TextRange;

public interface XmlAttributeValue extends XmlElement, PsiExternalReferenceHost {
  /** The value without quotes, entity references decoded. */
  String getValue();

  /** The range of the value without quotes, in the file. */
  TextRange getValueTextRange();
}
