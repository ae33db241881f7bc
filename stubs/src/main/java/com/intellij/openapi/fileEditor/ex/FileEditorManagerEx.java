// Stand-in for the host platform's FileEditorManagerEx: the editor tabs of a project, kept in opening order. A file opens in
// the editor of the first host provider (the bundled Markdown plug-in's split editor) that accepts it and that no registered
// suppressor keeps from it, else in a text editor; the registered text editor customizers then adjust the text editor.
// A folder opens no editor. As the host's daemon does for an editor that opens (and again on a restart), its fold regions are built and the annotators run over its file.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInsight.folding.CodeFoldingManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.fileEditor.impl.FileEditorProviderSuppressor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorCustomizer;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.Extensions;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import org.intellij.plugins.markdown.ui.preview.MarkdownEditorWithPreviewProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileEditorManagerEx extends FileEditorManager {
  private final Project project;
  private final Map<VirtualFile, FileEditor> editors = new LinkedHashMap<>();
  private final EditorWindow window = new EditorWindow();
  private VirtualFile selected;

  public FileEditorManagerEx(Project project) {
    this.project = project;
  }

  public static FileEditorManagerEx getInstanceEx(Project project) {
    return (FileEditorManagerEx)getInstance(project);
  }

  @Override
  public Project getProject() {
    return project;
  }

  public EditorWindow getCurrentWindow() {
    return window;
  }

  /**
   * The focusEditor argument is not read, so no focus moves here, whereas the real manager gives
   * the opened editor focus when it is true.
   */
  @Override
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    if (file.isDirectory()) return new FileEditor[0];
    FileEditor editor;
    boolean opened = false;
    synchronized (editors) {
      editor = editors.get(file);
      if (editor == null) {
        editor = createEditor(file);
        editors.put(file, editor);
        opened = true;
      }
    }
    if (opened) {
      customize(editor instanceof MarkdownEditorWithPreviewProvider.EditorWithPreview split ? split.getTextEditor() : (TextEditor)editor);
      publisher().fileOpened(this, file);
      daemon(((TextEditor)editor).getEditor(), file);
    }
    select(file);
    return new FileEditor[]{editor};
  }

  private FileEditor createEditor(VirtualFile file) {
    FileEditorProvider provider = new MarkdownEditorWithPreviewProvider();
    if (!provider.accept(project, file)) return new TextEditorImpl(project, file);
    for (Object suppressor : Extensions.instances("com.intellij.fileEditorProviderSuppressor")) {
      if (((FileEditorProviderSuppressor)suppressor).isSuppressed(project, file, provider)) return new TextEditorImpl(project, file);
    }
    return provider.createEditor(project, file);
  }

  /** As the host's daemon does when asked to restart: the passes of the file's open editor (if any) run again. */
  public void restartDaemon(VirtualFile file) {
    FileEditor editor = getSelectedEditor(file);
    if (editor != null) daemon(((TextEditor)editor).getEditor(), file);
  }

  /**
   * The fold regions and annotators run at once on the calling thread inside one read action,
   * where the host's daemon runs its passes later in the background; so their results are already
   * in place when openFile or restartDaemon returns.
   */
  private void daemon(Editor editor, VirtualFile file) {
    ApplicationManager.getApplication().runReadAction(() -> {
      CodeFoldingManager.getInstance(project).updateFoldRegions(editor);
      PsiFile psi = PsiManager.getInstance(project).findFile(file);
      if (psi != null) AnnotationHolderImpl.annotate(psi);
    });
  }

  /** Runs the customizers in a coroutine, at once up to its first pause. */
  private static void customize(TextEditor editor) {
    for (Object customizer : Extensions.instances("com.intellij.textEditorCustomizer")) {
      BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                        (scope, continuation) -> ((TextEditorCustomizer)customizer).execute(editor, continuation));
    }
  }

  private void select(VirtualFile file) {
    VirtualFile old = selected;
    if (old == file) return;
    FileEditor oldEditor = old == null ? null : getSelectedEditor(old);
    selected = file;
    publisher().selectionChanged(new FileEditorManagerEvent(this, old, oldEditor, file, file == null ? null : getSelectedEditor(file)));
  }

  private FileEditorManagerListener publisher() {
    return project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
  }

  @Override
  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    FileEditor[] opened = openFile(descriptor.getFile(), focusEditor);
    if (opened.length == 0 || !(opened[0] instanceof TextEditor textEditor)) return null;
    descriptor.navigateIn(textEditor.getEditor());
    return textEditor.getEditor();
  }

  @Override
  public void closeFile(VirtualFile file) {
    FileEditor removed;
    synchronized (editors) {
      removed = editors.remove(file);
    }
    if (removed == null) return;
    removed.dispose();
    publisher().fileClosed(this, file);
    if (selected == file) {
      VirtualFile[] open = getOpenFiles();
      select(open.length == 0 ? null : open[open.length - 1]);
    }
  }

  /**
   * The window argument is ignored and the file closes everywhere, while the real manager closes
   * only that window's tab; with the one window here the two come to the same.
   */
  public void closeFile(VirtualFile file, EditorWindow window) {
    closeFile(file);
  }

  @Override
  public boolean isFileOpen(VirtualFile file) {
    synchronized (editors) {
      return editors.containsKey(file);
    }
  }

  @Override
  public VirtualFile[] getOpenFiles() {
    synchronized (editors) {
      return editors.keySet().toArray(new VirtualFile[0]);
    }
  }

  @Override
  public VirtualFile[] getSelectedFiles() {
    return selected == null ? new VirtualFile[0] : new VirtualFile[]{selected};
  }

  @Override
  public FileEditor getSelectedEditor() {
    return selected == null ? null : getSelectedEditor(selected);
  }

  @Override
  public FileEditor getSelectedEditor(VirtualFile file) {
    synchronized (editors) {
      return editors.get(file);
    }
  }

  @Override
  public FileEditor[] getEditors(VirtualFile file) {
    FileEditor editor = getSelectedEditor(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  @Override
  public FileEditor[] getAllEditors() {
    synchronized (editors) {
      return editors.values().toArray(new FileEditor[0]);
    }
  }

  @Override
  public FileEditor[] getSelectedEditors() {
    FileEditor editor = getSelectedEditor();
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  @Override
  public Editor getSelectedTextEditor() {
    return getSelectedEditor() instanceof TextEditor textEditor ? textEditor.getEditor() : null;
  }
}
