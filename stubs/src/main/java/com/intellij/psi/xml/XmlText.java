// Stand-in for the host platform's XmlText: a run of text (and CDATA sections) in a tag's content.
package com.intellij.psi.xml;

import com.intellij.model.psi.PsiExternalReferenceHost;

public interface XmlText extends XmlTagChild, PsiExternalReferenceHost {
  /** The text with entity references decoded and CDATA sections unwrapped. */
  String getValue();

  /** Replaces the text by the value (escaped as needed). */
  void setValue(String value);
}
