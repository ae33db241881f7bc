// Stand-in for the host platform's DomPatterns: patterns over files and tags read as DOM.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ProcessingContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;

public final class DomPatterns {
  private DomPatterns() {
  }

  /** An XML file whose root reads as a DOM element of the class. */
  public static XmlFilePattern.Capture inDomFile(Class<? extends DomElement> rootElementClass) {
    return XmlPatterns.xmlFile().with(new PatternCondition<XmlFile>("inDomFile") {
      @Override
      public boolean accepts(XmlFile file, ProcessingContext context) {
        return DomManager.getDomManager(file.getProject()).getFileElement(file, rootElementClass) != null;
      }
    });
  }
}
