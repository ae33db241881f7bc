// Stand-in for the host platform's EditorFactory: creates editor models over documents and keeps the open ones.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();
  private final List<Editor> editors = new ArrayList<>();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Editor createEditor(Document document) {
    return register(new EditorImpl(document, null, null, false));
  }

  public Editor createEditor(Document document, Project project) {
    return register(new EditorImpl(document, project, null, false));
  }

  public Editor createEditor(Document document, Project project, VirtualFile file, boolean isViewer) {
    return register(new EditorImpl(document, project, file, isViewer));
  }

  public Editor createViewer(Document document) {
    return register(new EditorImpl(document, null, null, true));
  }

  public Editor createViewer(Document document, Project project) {
    return register(new EditorImpl(document, project, null, true));
  }

  public void releaseEditor(Editor editor) {
    synchronized (editors) {
      editors.remove(editor);
    }
    if (editor instanceof EditorImpl impl) impl.release();
  }

  public Editor[] getAllEditors() {
    synchronized (editors) {
      return editors.toArray(new Editor[0]);
    }
  }

  public Editor[] getEditors(Document document) {
    synchronized (editors) {
      return editors.stream().filter(e -> e.getDocument() == document).toArray(Editor[]::new);
    }
  }

  /**
   * Only records the editor in the list. Unlike the platform's factory, which tells its editor
   * factory listeners when an editor is created or released, neither this method nor releaseEditor
   * notifies any listener.
   */
  private Editor register(Editor editor) {
    synchronized (editors) {
      editors.add(editor);
    }
    return editor;
  }
}
