// Stand-in for the host platform's PsiFileFactory: makes PSI files from text, parsed as their language says (XML,
// HTML, Markdown, registered languages, plain text).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

public class PsiFileFactory {
  private final Project project;

  private PsiFileFactory(Project project) {
    this.project = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text) {
    return createFileFromText(name, language, text, false, true);
  }

  /**
   * A file held in memory. With the event system enabled it behaves as a file of the project (its in-memory
   * VirtualFile is given out), otherwise it is a file made from text (no VirtualFile).
   */
  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled,
                                    boolean markAsCopy) {
    LightVirtualFile file = new LightVirtualFile(name, language, text);
    SingleRootFileViewProvider view = new SingleRootFileViewProvider(PsiManager.getInstance(project), file, eventSystemEnabled, language);
    return view.getPsi(language);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled,
                                    boolean markAsCopy, boolean noSizeLimit) {
    return createFileFromText(name, language, text, eventSystemEnabled, markAsCopy);
  }

  public PsiFile createFileFromText(Language language, CharSequence text) {
    return createFileFromText("dummy." + extensionOf(language), language, text);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return createFileFromText(name, fileType, text, System.currentTimeMillis(), false);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp,
                                    boolean eventSystemEnabled) {
    Language language = fileType instanceof LanguageFileType languageType ? languageType.getLanguage() : PlainTextLanguage.INSTANCE;
    LightVirtualFile file = new LightVirtualFile(name, fileType, text, modificationStamp);
    SingleRootFileViewProvider view = new SingleRootFileViewProvider(PsiManager.getInstance(project), file, eventSystemEnabled, language);
    return view.getPsi(language);
  }

  private static String extensionOf(Language language) {
    LanguageFileType type = language.getAssociatedFileType();
    return type == null ? "txt" : type.getDefaultExtension();
  }
}
