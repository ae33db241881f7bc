// Stand-in for the host platform's XmlTagRuleProvider: rules about tags (such as needing an attribute) that editing follows.
package com.intellij.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.xml.XmlTag;

public abstract class XmlTagRuleProvider {
  public static final ExtensionPointName<XmlTagRuleProvider> EP_NAME = ExtensionPointName.create("com.intellij.xml.tagRuleProvider");

  public abstract Rule[] getTagRule(XmlTag tag);

  public static class Rule {
    public boolean needAtLeastOneAttribute(XmlTag tag) {
      return false;
    }
  }
}
