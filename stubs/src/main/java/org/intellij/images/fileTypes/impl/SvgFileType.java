// Stand-in for the image plug-in's SvgFileType: the type of .svg files, images written in XML.
package org.intellij.images.fileTypes.impl;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class SvgFileType extends LanguageFileType {
  public static final SvgFileType INSTANCE = new SvgFileType();

  private SvgFileType() {
    super(XMLLanguage.INSTANCE, true);
  }

  @Override
  public String getName() {
    return "SVG";
  }

  @Override
  public String getDescription() {
    return "Scalable Vector Graphics";
  }

  @Override
  public String getDefaultExtension() {
    return "svg";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
