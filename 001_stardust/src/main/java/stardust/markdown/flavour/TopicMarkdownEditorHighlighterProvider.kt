/*
 * Editor highlighter provider that ignores the file type and builds a new
 * TopicMarkdownEditorHighlighter on each call. It passes project and file through unchanged, even
 * when null.
 */
package stardust.markdown.flavour

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class TopicMarkdownEditorHighlighterProvider : EditorHighlighterProvider {
  override fun getEditorHighlighter(
    project: Project?,
    fileType: FileType,
    virtualFile: VirtualFile?,
    colors: EditorColorsScheme,
  ): EditorHighlighter {
    return TopicMarkdownEditorHighlighter(project, colors, virtualFile)
  }
}
