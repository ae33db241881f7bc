// Stand-in for the host platform's EditorNotifications: refreshes the notification panels shown above a file's editors; no editor paints such panels here, so there is nothing to redo.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public class EditorNotifications {
  private static final Key<EditorNotifications> KEY = Key.create("EditorNotifications");
  private final Project project;

  private EditorNotifications(Project project) {
    this.project = project;
  }

  public static EditorNotifications getInstance(Project project) {
    synchronized (KEY) {
      EditorNotifications instance = project.getUserData(KEY);
      if (instance == null) {
        instance = new EditorNotifications(project);
        project.putUserData(KEY, instance);
      }
      return instance;
    }
  }

  public void updateNotifications(VirtualFile file) {
  }
}
