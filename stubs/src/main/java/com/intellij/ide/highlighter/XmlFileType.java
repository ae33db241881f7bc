// Stand-in for the host platform's XmlFileType: the type of .xml files.
package com.intellij.ide.highlighter;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * The XML file type; its icon is null in this stub, unlike the platform, which gives the XML file
 * icon.
 */
public class XmlFileType extends LanguageFileType {
  public static final XmlFileType INSTANCE = new XmlFileType();
  public static final String DEFAULT_EXTENSION = "xml";
  public static final String DOT_DEFAULT_EXTENSION = ".xml";

  private XmlFileType() {
    super(XMLLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "XML";
  }

  @Override
  public String getDescription() {
    return "XML";
  }

  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
