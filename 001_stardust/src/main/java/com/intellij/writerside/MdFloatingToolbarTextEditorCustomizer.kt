/*
 * Removes the code floating toolbar from Markdown editors when running as a plugin, not the
 * standalone IDE, unless the registry flag is turned off. The customizer returns early on the
 * flag, the standalone check or a non-Markdown file, then polls the editor for the toolbar and
 * disposes the first one it finds.
 */
package com.intellij.writerside

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorCustomizer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.codeFloatingToolbar.CodeFloatingToolbar
import kotlinx.coroutines.delay
import org.intellij.plugins.markdown.lang.hasMarkdownType

private val LOG = Logger.getInstance(MdFloatingToolbarTextEditorCustomizer::class.java)

internal class MdFloatingToolbarTextEditorCustomizer : TextEditorCustomizer {
  override suspend fun execute(textEditor: TextEditor) {
    if (!Registry.`is`("wrs.md.floating.toolbar.customizer.enabled", true)) return
    if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) return
    if (!textEditor.file.hasMarkdownType()) return
    // Look for the toolbar several times, waiting a second between attempts
    repeat(5) {
      // Attempt 0 runs at once and attempts 1 to 4 each wait first, so the toolbar gets at most
      // four seconds to appear.
      if (it > 0) {
        LOG.debug("CodeFloatingToolbar for ${textEditor.file.name} not found. Retrying in 1 second...")
        delay(1000)
      }
      val toolbar = CodeFloatingToolbar.getToolbar(textEditor.editor)
      if (toolbar != null) {
        Disposer.dispose(toolbar)
        return
      }
    }
    LOG.debug("CodeFloatingToolbar for ${textEditor.file.name} not found. Can not remove it.")
  }
}
