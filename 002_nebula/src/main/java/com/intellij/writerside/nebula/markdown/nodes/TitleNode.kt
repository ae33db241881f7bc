/*
 * Renders a block whose first child is a heading as an HTML title element. The heading's
 * attributes from the attribute repository are copied onto the tag, and the heading's inline
 * children become the title text, so the heading itself produces no heading markup.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.intellij.writerside.nebula.markdown.nodeAttributes
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ext.attributes.internal.NodeAttributeRepository
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.sequence.BasedSequence

class TitleNode(totalSequence: BasedSequence) : Block(totalSequence) {

    override fun getSegments() = EMPTY_SEGMENTS

    val titleHeading: Heading? get() = firstChild as? Heading


    internal fun renderToHtml(
            context: NodeRendererContext,
            html: HtmlWriter,
            attributes: NodeAttributeRepository
    ) {
        // Renders nothing when there is no child or the first child is not a Heading.
        val heading = titleHeading ?: return
        for (attr in attributes.nodeAttributes(heading)) {
            // Class attributes are written under the name class; others keep their own names.
            if (attr.isClass) {
                html.attr("class", attr.value)
            } else {
                html.attr(attr.name, attr.value)
            }
        }
        // withAttr applies the attributes gathered above to this tag.
        html.withAttr().tag("title", true, true) {
            context.renderChildren(heading)
        }
    }

}
