// Stand-in for the host platform's XmlTagNameProvider: adds the tag names that completion offers at a tag being typed.
package com.intellij.xml;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.xml.XmlTag;

import java.util.List;

public interface XmlTagNameProvider {
  ExtensionPointName<XmlTagNameProvider> EP_NAME = ExtensionPointName.create("com.intellij.xml.tagNameProvider");

  /** Adds to elements the names that may be written as the name of tag; prefix is what is typed so far. */
  void addTagNameVariants(List<LookupElement> elements, XmlTag tag, String prefix);
}
