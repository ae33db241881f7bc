// Stand-in for the host platform's LanguageFileType: a text file type whose content is in one language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public abstract class LanguageFileType implements FileType {
  private final Language language;
  private final boolean secondary;

  protected LanguageFileType(Language language) {
    this(language, false);
  }

  /** A secondary type does not become the language's associated file type. */
  protected LanguageFileType(Language language, boolean secondary) {
    this.language = language;
    this.secondary = secondary;
  }

  public final Language getLanguage() {
    return language;
  }

  public boolean isSecondary() {
    return secondary;
  }

  /** The charset the file's content declares for itself, or null when it declares none (the default then applies). */
  public java.nio.charset.Charset extractCharsetFromFileContent(com.intellij.openapi.project.Project project,
                                                               com.intellij.openapi.vfs.VirtualFile file,
                                                               CharSequence content) {
    return null;
  }

  @Override
  public final boolean isBinary() {
    return false;
  }

  @Override
  public String toString() {
    return getName();
  }
}
