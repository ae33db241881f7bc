// Stand-in for the host platform's SmartPointerManager: creates pointers that find their element again (by file, kind
// and range) after the file was parsed anew.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

public class SmartPointerManager {
  private final Project project;

  private SmartPointerManager(Project project) {
    this.project = project;
  }

  /**
   * Each call makes a new manager here, unlike the platform, where it is one service per project.
   */
  public static SmartPointerManager getInstance(Project project) {
    return new SmartPointerManager(project);
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return new ElementPointer<>(element);
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return new ElementPointer<>(element);
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element, PsiFile containingFile) {
    return new ElementPointer<>(element);
  }

  public SmartPsiFileRange createSmartPsiFileRangePointer(PsiFile file, TextRange range) {
    return new FileRangePointer(file, range);
  }

  /**
   * Does nothing in this stub; the platform disposes the pointer so it stops following its file.
   */
  public void removePointer(SmartPsiElementPointer<?> pointer) {
  }

  public Project getProject() {
    return project;
  }

  /**
   * Holds the element; when it no longer is in its file (the file was parsed again), finds the element of the same
   * class at the same range in the file's current tree.
   */
  private static final class ElementPointer<E extends PsiElement> implements SmartPsiElementPointer<E> {
    private E element;
    private final PsiFile file;
    private final VirtualFile virtualFile;
    private final Class<?> elementClass;
    private TextRange range;

    ElementPointer(E element) {
      this.element = element;
      this.file = element instanceof PsiFile psiFile ? psiFile : element.getContainingFile();
      this.virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
      this.elementClass = element.getClass();
      this.range = element instanceof PsiFile || element.getTextRange() == null ? null : element.getTextRange();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized E getElement() {
      if (element instanceof PsiFile) return element.isValid() ? element : null;
      if (element.isValid() && element.getContainingFile() == currentFile()) {
        range = element.getTextRange();
        return element;
      }
      PsiFile current = currentFile();
      if (current == null || range == null) return null;
      // Elements are found again only at their old range, so an edit before them that shifts their
      // offsets loses them, unlike the platform, whose pointers move with the edits.
      for (PsiElement candidate = current.findElementAt(range.getStartOffset()); candidate != null && candidate != current;
           candidate = candidate.getParent()) {
        if (candidate.getClass() == elementClass && candidate.getTextRange().equals(range)) {
          element = (E)candidate;
          return element;
        }
        if (candidate.getTextRange().getStartOffset() != range.getStartOffset()) break;
      }
      return null;
    }

    private PsiFile currentFile() {
      if (file == null) return null;
      if (virtualFile != null && file.isPhysical()) return file.getManager().findFile(virtualFile);
      return file;
    }

    @Override
    public PsiFile getContainingFile() {
      return currentFile();
    }

    @Override
    public VirtualFile getVirtualFile() {
      return file == null ? null : file.getVirtualFile();
    }

    @Override
    public Project getProject() {
      return file == null ? element.getProject() : file.getProject();
    }

    @Override
    public Segment getRange() {
      E current = getElement();
      return current == null ? null : current.getTextRange();
    }

    @Override
    public Segment getPsiRange() {
      return getRange();
    }
  }

  private static final class FileRangePointer implements SmartPsiFileRange {
    private final PsiFile file;
    private final TextRange range;

    FileRangePointer(PsiFile file, TextRange range) {
      this.file = file;
      this.range = range;
    }

    @Override
    public PsiFile getElement() {
      return file.isValid() ? file : null;
    }

    @Override
    public PsiFile getContainingFile() {
      return getElement();
    }

    @Override
    public VirtualFile getVirtualFile() {
      return file.getVirtualFile();
    }

    @Override
    public Project getProject() {
      return file.getProject();
    }

    @Override
    public Segment getRange() {
      // The range stays as created, while the platform moves it along with edits to the file.
      return range;
    }

    @Override
    public Segment getPsiRange() {
      return range;
    }
  }
}
