/*
 * On each call, writes the keymap JSON of the head part's topic element raw into the Unsafe block,
 * unescaped.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import kotlinx.html.Unsafe

internal class KeymapJsonWriter(private val head: TopicHeadTemplatePart) : Function1<Unsafe, Unit> {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) {
      +head.element.topicKeymapJson
    }
  }
}
