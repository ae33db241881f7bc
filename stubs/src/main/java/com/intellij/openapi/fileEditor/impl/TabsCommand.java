// Stand-in for the user's look at the editor tabs in the start: "tabs" lists the open tabs, a file's path or what an in-memory tab shows, and the tab's icon.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import host.Command;
import host.HostProject;

import java.io.PrintStream;

public final class TabsCommand implements Command {
  @Override
  public String name() {
    return "tabs";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    VirtualFile[] files = FileEditorManager.getInstance(project).getOpenFiles();
    if (files.length == 0) out.println("No tabs are open.");
    for (VirtualFile file : files) {
      // A tab of a file on disk shows the file; an in-memory tab (a web page's, for one) shows its own text.
      out.println("Tab '" + file.getName() + "': "
                  + (file instanceof LightVirtualFile light ? String.valueOf(light.getContent()).replace('\n', ' ') : file.getPath())
                  + " (icon " + com.intellij.util.IconUtil.getIcon(file, 0, project) + ")");
    }
  }
}
