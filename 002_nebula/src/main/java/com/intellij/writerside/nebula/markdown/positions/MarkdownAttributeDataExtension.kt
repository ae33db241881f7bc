/*
 * Registers an attribute provider with Flexmark's HTML renderer that passes every node it is asked
 * about to the MarkdownNodeAttributesRepository held in the renderer options, leaving rendered
 * attributes untouched. rendererOptions must store the options before the factory from extend
 * creates providers, since each provider reads the repository from them.
 */
package com.intellij.writerside.nebula.markdown.positions

import com.vladsch.flexmark.html.AttributeProvider
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.html.IndependentAttributeProviderFactory
import com.vladsch.flexmark.html.renderer.AttributablePart
import com.vladsch.flexmark.html.renderer.LinkResolverContext
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataHolder
import com.vladsch.flexmark.util.data.MutableDataHolder
import com.vladsch.flexmark.util.html.MutableAttributes

/**
 * Required to know source ranges of all elements with attributes.
 */
internal class MarkdownAttributeDataExtension : HtmlRenderer.HtmlRendererExtension {
    private lateinit var myOptions: MutableDataHolder

    override fun rendererOptions(options: MutableDataHolder) {
        myOptions = options
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder, rendererType: String) {
        rendererBuilder.attributeProviderFactory(object : IndependentAttributeProviderFactory() {
            override fun apply(context: LinkResolverContext): MarkdownAttributeDataProvider {
                return MarkdownAttributeDataProvider(myOptions)
            }
        })
    }

    private class MarkdownAttributeDataProvider(options: DataHolder) : AttributeProvider {
        /**
         * Read once per provider from the shared options, so all providers feed the same
         * repository.
         */
        private val repository = MarkdownNodeAttributesRepository.KEY.get(options)
        override fun setAttributes(node: Node, part: AttributablePart, attributes: MutableAttributes) {
            // Runs for every node and part the renderer offers, so a node rendered in several
            // parts is passed here once per part.
            repository.addAttributesForNode(node)
        }
    }

    companion object {
        fun create(): MarkdownAttributeDataExtension {
            return MarkdownAttributeDataExtension()
        }
    }
}
