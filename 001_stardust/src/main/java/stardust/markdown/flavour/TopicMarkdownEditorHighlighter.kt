/*
 * Layered editor highlighter for topic Markdown. Its base layer is TopicMarkdownSyntaxHighlighter,
 * and for topic files it re-highlights HTML block content with the HTML highlighter.
 */
package stardust.markdown.flavour

import com.intellij.ide.highlighter.HtmlFileHighlighter
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.util.LayerDescriptor
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes
import stardust.markdown.isWritersideTopicFile

internal class TopicMarkdownEditorHighlighter(project: Project?, colors: EditorColorsScheme, virtualFile: VirtualFile?) :
  LayeredLexerEditorHighlighter(TopicMarkdownSyntaxHighlighter(), colors) {


  init {
    // A null project or file skips the HTML layer, leaving plain Markdown highlighting.
    if (project != null && virtualFile != null && virtualFile.isWritersideTopicFile(project)) {
      registerLayer(MarkdownTokenTypes.HTML_BLOCK_CONTENT, LayerDescriptor(HtmlFileHighlighter(), ""))
    }
  }
}
