// Stand-in for the host platform's PsiUtilCore: small questions about PSI elements.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  public static IElementType getElementType(PsiElement element) {
    if (element == null) return null;
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public static IElementType getElementType(ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  /** The leaf at the offset, or the file itself when the offset is past its end. */
  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element == null ? file : element;
  }

  /**
   * The language of the PSI at the offset: a layer other than the base one (the HTML of a Markdown file) where its own
   * text is there, not the outer language's; else the base language. As at a caret, at blank text the character before
   * counts.
   */
  public static com.intellij.lang.Language getLanguageAtOffset(PsiFile file, int offset) {
    com.intellij.psi.FileViewProvider view = file.getViewProvider();
    PsiElement base = view.findElementAt(offset);
    int from = offset > 0 && (base == null || base.getText().isBlank()) ? offset - 1 : offset;
    for (int at = offset; at >= from; at--) {
      for (PsiFile layer : view.getAllFiles()) {
        if (layer.getLanguage() == view.getBaseLanguage()) continue;
        PsiElement leaf = layer.findElementAt(at);
        if (leaf != null && !(leaf instanceof com.intellij.psi.templateLanguages.OuterLanguageElement)) return layer.getLanguage();
      }
    }
    return view.getBaseLanguage();
  }

  public static PsiFile getPsiFile(Project project, VirtualFile file) {
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    if (psi == null) throw new IllegalStateException("No PSI for " + file);
    return psi;
  }

  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }
}
