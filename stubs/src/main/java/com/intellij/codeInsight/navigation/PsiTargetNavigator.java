// Stand-in for the host platform's PsiTargetNavigator: goes to one of several targets; with no popup here, the choices
// are printed and the first one is opened.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * The tab title set here and the mouse event passed to navigate are never used, whereas the
 * platform places its chooser popup at that event.
 */
public class PsiTargetNavigator<T extends PsiElement> {
  private final Supplier<? extends Collection<? extends T>> targets;
  private TargetPresentationProvider<? super T> presentationProvider;
  private String tabTitle;

  public PsiTargetNavigator(Supplier<? extends Collection<? extends T>> targets) {
    this.targets = targets;
  }

  public PsiTargetNavigator<T> presentationProvider(TargetPresentationProvider<? super T> provider) {
    this.presentationProvider = provider;
    return this;
  }

  public PsiTargetNavigator<T> tabTitle(String title) {
    this.tabTitle = title;
    return this;
  }

  public boolean navigate(MouseEvent event, String title, Project project) {
    List<? extends T> list = List.copyOf(targets.get());
    if (list.isEmpty()) return false;
    System.err.println("[navigate] " + title);
    for (T target : list) {
      System.err.println("  " + (presentationProvider == null ? target : presentationProvider.getPresentation(target).getPresentableText()));
    }
    T first = list.get(0);
    PsiFile file = first.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return false;
    new OpenFileDescriptor(project, file.getVirtualFile(), first.getTextRange().getStartOffset()).navigate(true);
    return true;
  }
}
