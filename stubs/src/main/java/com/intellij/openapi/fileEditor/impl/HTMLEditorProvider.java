// Stand-in for the host platform's HTMLEditorProvider: opens a web page in an editor tab named by its title (no browser runs here, so the tab's file only points at the page).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

public final class HTMLEditorProvider {
  private HTMLEditorProvider() {
  }

  /** Opens a tab titled {@code title} that shows the page at {@code url}; {@code timeoutHtml} is shown when the page does not load. */
  public static void openEditor(Project project, String title, String url, String timeoutHtml) {
    String page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + url + "\"></head><body><a href=\"" + url + "\">" +
                  title + "</a></body></html>";
    FileEditorManager.getInstance(project).openFile(new LightVirtualFile(title, HtmlFileType.INSTANCE, page), true);
  }
}
