/*
 * Highlighting lexer that lexes the top level with the topic flavour. A merging lexer then
 * re-lexes every inline-holding token, ending the layer by itself, with no tokens skipped.
 */
package stardust.markdown.flavour

import com.intellij.lexer.LayeredLexer
import com.intellij.psi.tree.IElementType
import org.intellij.plugins.markdown.lang.MarkdownTokenTypeSets
import org.intellij.plugins.markdown.lang.lexer.MarkdownMergingLexer
import org.intellij.plugins.markdown.lang.lexer.MarkdownToplevelLexer

open class TopicMarkdownHighlightingLexer : LayeredLexer(MarkdownToplevelLexer(TopicMarkdownFlavour)) {
  init {
    registerSelfStoppingLayer(
      MarkdownMergingLexer(),
      MarkdownTokenTypeSets.INLINE_HOLDING_ELEMENT_TYPES.types,
      IElementType.EMPTY_ARRAY
    )
  }
}
