/*
 * Declares a package-private XML-based file type for list files with the "list" extension, held in
 * one shared instance. Unlike the other descriptor types here, its display name reuses the fixed
 * internal name, and only the description comes from the message bundle.
 */
package com.intellij.writerside.nebula.filetype;

import com.intellij.icons.AllIcons;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class ListFileType extends LanguageFileType {

  public static final LanguageFileType INSTANCE = new ListFileType();

  public static final @NonNls String DEFAULT_EXTENSION = "list";

  private ListFileType() {
    // As with the other XML-based types, true marks it as secondary to the XML language.
    super(XMLLanguage.INSTANCE, true);
  }

  @Override
  public @NotNull String getName() {
    return "Writerside List";
  }

  @Override
  public @Nls @NotNull String getDisplayName() {
    return getName();
  }

  @Override
  public @NotNull String getDescription() {
    return NebulaBundle.message("lang.stardust.project.items.list.file");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Xml;
  }
}
