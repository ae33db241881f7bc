// Stand-in for the host platform's XmlFilePattern: conditions on an XML file and its root tag.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

public class XmlFilePattern<Self extends XmlFilePattern<Self>> extends PsiFilePattern<XmlFile, Self> {
  protected XmlFilePattern() {
    super(XmlFile.class);
  }

  public Self withRootTag(ElementPattern<XmlTag> rootTag) {
    return with(new PatternCondition<XmlFile>("withRootTag") {
      @Override
      public boolean accepts(XmlFile file, ProcessingContext context) {
        XmlTag tag = file.getRootTag();
        return tag != null && rootTag.accepts(tag, context);
      }
    });
  }

  /** A pattern of any XML file. */
  public static class Capture extends XmlFilePattern<Capture> {
  }
}
