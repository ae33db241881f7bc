// Stand-in for the host platform's EditorHighlighterFactory: makes the highlighter of an editor: the one the provider
// registered for the file type gives (<editorHighlighterProvider filetype=...>), else a plain one.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import host.Extensions;
import host.PluginDescriptor;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();

  public static EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public EditorHighlighter createEditorHighlighter(Project project, FileType fileType) {
    return create(project, fileType, null);
  }

  /** The highlighter of the file's editor. */
  public EditorHighlighter createEditorHighlighter(Project project, VirtualFile file) {
    return create(project, file.getFileType(), file);
  }

  private static EditorHighlighter create(Project project, FileType fileType, VirtualFile file) {
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.editorHighlighterProvider")) {
      if (!fileType.getName().equals(element.attr("filetype"))) continue;
      if (!(Extensions.instance(element) instanceof EditorHighlighterProvider provider)) continue;
      EditorHighlighter highlighter = provider.getEditorHighlighter(project, fileType, file, EditorColorsManager.getInstance().getGlobalScheme());
      if (highlighter != null) return highlighter;
    }
    return new EditorHighlighter() {
    };
  }
}
