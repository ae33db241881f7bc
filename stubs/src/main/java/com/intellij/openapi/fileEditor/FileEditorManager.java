// Stand-in for the host platform's FileEditorManager: the project's open editor tabs (one text editor per file, the last
// opened one selected); listeners of FILE_EDITOR_MANAGER on the project's bus are told of opening, closing and selection.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class FileEditorManager {
  private static final Map<Project, FileEditorManagerEx> MANAGERS = new WeakHashMap<>();

  public static FileEditorManager getInstance(Project project) {
    synchronized (MANAGERS) {
      return MANAGERS.computeIfAbsent(project, FileEditorManagerEx::new);
    }
  }

  public abstract Project getProject();

  public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

  public abstract Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor);

  public abstract void closeFile(VirtualFile file);

  public abstract boolean isFileOpen(VirtualFile file);

  public abstract VirtualFile[] getOpenFiles();

  public abstract VirtualFile[] getSelectedFiles();

  public abstract FileEditor getSelectedEditor();

  public abstract FileEditor getSelectedEditor(VirtualFile file);

  public abstract FileEditor[] getEditors(VirtualFile file);

  public abstract FileEditor[] getAllEditors();

  public abstract FileEditor[] getSelectedEditors();

  public abstract Editor getSelectedTextEditor();
}
