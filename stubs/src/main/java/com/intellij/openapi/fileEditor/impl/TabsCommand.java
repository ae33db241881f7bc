// Stand-in for the user's look at the editor tabs in the start: "tabs" lists the open tabs, a file's path or what an in-memory tab
// shows, then the editor the tab holds (and whether it shows a floating toolbar) and the tab's icon; "tabs FILE" first opens FILE
// (a folder opens no editor: its icon is shown instead).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.codeFloatingToolbar.CodeFloatingToolbar;
import host.Command;
import host.HostProject;

import java.io.PrintStream;
import java.nio.file.Path;

public final class TabsCommand implements Command {
  @Override
  public String name() {
    return "tabs";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    // "tabs FILE" first opens the file, as a double click in the project view does.
    if (!args.isBlank()) {
      VirtualFile opened = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(project.getBasePath()).resolve(args.strip()));
      if (opened == null) out.println("No file " + args.strip() + ".");
      else if (FileEditorManager.getInstance(project).openFile(opened, true).length == 0) {
        out.println("No editor opens for " + args.strip() + ": it is a folder (icon " + com.intellij.util.IconUtil.getIcon(opened, 0, project) + ").");
      }
    }
    VirtualFile[] files = FileEditorManager.getInstance(project).getOpenFiles();
    if (files.length == 0) out.println("No tabs are open.");
    for (VirtualFile file : files) {
      // A tab of a file on disk shows the file; an in-memory tab (a web page's, for one) shows its own text.
      out.println("Tab '" + file.getName() + "': "
                  + (file instanceof LightVirtualFile light ? String.valueOf(light.getContent()).replace('\n', ' ') : file.getPath())
                  + " (" + editor(project, file) + ", icon " + com.intellij.util.IconUtil.getIcon(file, 0, project) + ")");
    }
  }

  private static String editor(HostProject project, VirtualFile file) {
    FileEditor editor = FileEditorManager.getInstance(project).getSelectedEditor(file);
    if (editor == null) return "no editor";
    boolean toolbar = editor instanceof TextEditor text && CodeFloatingToolbar.getToolbar(text.getEditor()) != null;
    return editor.getName() + (toolbar ? ", floating toolbar" : "");
  }
}
