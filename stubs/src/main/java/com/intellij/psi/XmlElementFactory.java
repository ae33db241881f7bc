// Stand-in for the host platform's XmlElementFactory: makes XML elements from text (in a file of their own).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.xml.XmlTextCodec;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;

public class XmlElementFactory {
  private final Project project;

  private XmlElementFactory(Project project) {
    this.project = project;
  }

  public static XmlElementFactory getInstance(Project project) {
    // A new factory each call, where the platform keeps one per project.
    return new XmlElementFactory(project);
  }

  private XmlTag parseTag(Language language, String text) {
    XmlFile file = (XmlFile)PsiFileFactory.getInstance(project).createFileFromText("dummy.xml", language, text);
    XmlTag tag = file.getRootTag();
    // Throws IllegalArgumentException where the platform throws IncorrectOperationException.
    if (tag == null) throw new IllegalArgumentException("No tag in: " + text);
    return tag;
  }

  public XmlTag createTagFromText(CharSequence text) {
    return parseTag(XMLLanguage.INSTANCE, text.toString());
  }

  public XmlTag createTagFromText(CharSequence text, Language language) {
    return parseTag(language, text.toString());
  }

  public XmlTag createHTMLTagFromText(String text) {
    return parseTag(com.intellij.lang.html.HTMLLanguage.INSTANCE, text);
  }

  public XmlAttribute createXmlAttribute(String name, String value) {
    return parseTag(XMLLanguage.INSTANCE, "<dummy " + name + "=\"" + XmlTextCodec.escapeAttribute(value) + "\"/>").getAttributes()[0];
  }

  public XmlText createDisplayText(String text) {
    XmlTag tag = parseTag(XMLLanguage.INSTANCE, "<dummy>" + XmlTextCodec.escapeText(text) + "</dummy>");
    return tag.getValue().getTextElements()[0];
  }
}
