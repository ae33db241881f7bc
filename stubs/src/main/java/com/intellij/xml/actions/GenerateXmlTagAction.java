// Stand-in for the host platform's GenerateXmlTagAction: here only its helper that lists the required sub-tags of an element.
package com.intellij.xml.actions;

import com.intellij.xml.XmlElementDescriptor;

import java.util.ArrayList;
import java.util.List;

public final class GenerateXmlTagAction {
  private GenerateXmlTagAction() {
  }

  /**
   * The sub-tags the element's schema requires. The stand-in reads no schemas, so its descriptors carry no occurrence
   * counts and no sub-tag is known to be required.
   */
  public static List<XmlElementDescriptor> getRequiredSubTags(XmlElementDescriptor descriptor) {
    return new ArrayList<>();
  }
}
