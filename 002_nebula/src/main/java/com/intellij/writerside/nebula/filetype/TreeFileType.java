/*
 * Declares the XML-based file type for instance tree files with the "tree" extension, held in one
 * shared instance. Its display name and description come from two different bundle keys. It
 * overrides charset detection so that content is always read as UTF-8.
 */
package com.intellij.writerside.nebula.filetype;

import com.intellij.icons.AllIcons;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeFileType extends LanguageFileType {

  public static final LanguageFileType INSTANCE = new TreeFileType();

  public static final @NonNls String DEFAULT_EXTENSION = "tree";
  /**
   * Dotted form of DEFAULT_EXTENSION; the two must change together.
   */
  public static final String DEFAULT_DOTTED_EXTENSION = ".tree";

  private TreeFileType() {
    super(XMLLanguage.INSTANCE, true);
  }

  @Override
  public @NotNull String getName() {
    return "Writerside Instance";
  }

  @Override
  public @Nls @NotNull String getDisplayName() {
    return NebulaBundle.message("lang.stardust.product.tree.descriptor");
  }

  @Override
  public @NotNull String getDescription() {
    return NebulaBundle.message("lang.stardust.product.tree");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Xml;
  }

  /**
   * The project, file and content arguments are ignored: every tree file is decoded as UTF-8,
   * whatever encoding the XML itself declares.
   */
  @Override
  public Charset extractCharsetFromFileContent(@Nullable Project project, @Nullable VirtualFile file, @NotNull CharSequence content) {
    return StandardCharsets.UTF_8;
  }
}
