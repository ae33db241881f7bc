// Stand-in for the Markdown plug-in's MarkdownFileType: the type of .md files.
package org.intellij.plugins.markdown.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class MarkdownFileType extends LanguageFileType {
  public static final MarkdownFileType INSTANCE = new MarkdownFileType();

  protected MarkdownFileType() {
    super(MarkdownLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "Markdown";
  }

  @Override
  public String getDescription() {
    return "Markdown";
  }

  @Override
  public String getDefaultExtension() {
    return "md";
  }

  @Override
  public Icon getIcon() {
    // A blank placeholder for the Markdown file icon.
    return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "Markdown");
  }
}
