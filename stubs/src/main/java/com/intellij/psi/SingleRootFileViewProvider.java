// Stand-in for the host platform's SingleRootFileViewProvider: the view of a file with one PSI tree, created by the
// parser definition of the file's language (XML, HTML, Markdown, registered ones) or as plain text or binary.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiBinaryFileImpl;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager manager;
  private final VirtualFile file;
  private final boolean physical;
  private final Language language;
  private volatile PsiFile psi;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, boolean physical) {
    this(manager, file, physical, languageOf(file));
  }

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, boolean physical, Language language) {
    this.manager = manager;
    this.file = file;
    this.physical = physical;
    this.language = language;
  }

  private static Language languageOf(VirtualFile file) {
    if (file instanceof LightVirtualFile light && light.getLanguage() != null) return light.getLanguage();
    FileType type = file.getFileType();
    return type instanceof LanguageFileType languageType ? languageType.getLanguage() : PlainTextLanguage.INSTANCE;
  }

  @Override
  public PsiManager getManager() {
    return manager;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  @Override
  public Document getDocument() {
    return FileDocumentManager.getInstance().getDocument(file);
  }

  @Override
  public CharSequence getContents() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    if (document != null) return document.getText();
    if (file instanceof LightVirtualFile light) return light.getContent();
    try {
      // Bytes are decoded with the file's charset only, while the platform's text loading also
      // turns line separators into \n.
      return new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public Language getBaseLanguage() {
    return language;
  }

  @Override
  public Set<Language> getLanguages() {
    return Set.of(language);
  }

  @Override
  public PsiFile getPsi(Language target) {
    if (target != language) return null;
    PsiFile result = psi;
    if (result == null) {
      synchronized (this) {
        if (psi == null) psi = createFile();
        result = psi;
      }
    }
    return result;
  }

  /** The PSI of the file: from the language's parser definition; a binary or plain-text file otherwise. */
  protected PsiFile createFile() {
    // Large files take no special path in this stub, unlike the platform, which gives them a
    // large-file PSI instead of parsing them.
    if (file.getFileType().isBinary()) return new PsiBinaryFileImpl(this);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition != null) {
      PsiFile created = definition.createFile(this);
      if (created != null) return created;
    }
    return new PsiPlainTextFileImpl(this);
  }

  @Override
  public List<PsiFile> getAllFiles() {
    return List.of(getPsi(language));
  }

  @Override
  public boolean isPhysical() {
    return physical;
  }

  @Override
  public FileType getFileType() {
    return file.getFileType();
  }

  @Override
  public long getModificationStamp() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    return document != null ? document.getModificationStamp() : file.getModificationStamp();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    PsiFile root = getPsi(language);
    return root == null ? null : root.findElementAt(offset);
  }
}
