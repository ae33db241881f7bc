/*
 * Declares an XML-based IDE file type for the project descriptor, held in one shared instance. It
 * reports a fixed internal name, one localized label used for both display name and description,
 * no default extension, and the stock XML icon.
 */
package com.intellij.writerside.nebula.filetype;

import com.intellij.icons.AllIcons;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class IhpFileType extends LanguageFileType {

  public static final LanguageFileType INSTANCE = new IhpFileType();

  private IhpFileType() {
    // The true flag registers this as a secondary file type of the XML language.
    super(XMLLanguage.INSTANCE, true);
  }

  @Override
  public @NotNull String getName() {
    return "Writerside project descriptor";
  }

  @Override
  public @Nls @NotNull String getDisplayName() {
    return NebulaBundle.message("lang.stardust.project.descriptor");
  }

  @Override
  public @NotNull String getDescription() {
    return NebulaBundle.message("lang.stardust.project.descriptor");
  }

  @Override
  public @NotNull @NlsSafe String getDefaultExtension() {
    return "";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Xml;
  }
}
