/*
 * Hooks into Flexmark's HTML rendering so that identifiers and their source ranges are recorded in
 * the IdentifierRepository kept in the renderer options as each node's attributes are set. The
 * renderer must call rendererOptions before the factory from extend builds a provider, because the
 * provider reads the repository from those options. Nodes implementing IdentifierProvider
 * contribute their own identifier. Other nodes contribute the first "id" attribute from attribute
 * syntax as a declaration. Rendered attributes are never changed.
 */
package com.intellij.writerside.nebula.markdown.positions

import com.vladsch.flexmark.ext.attributes.AttributeNode
import com.vladsch.flexmark.ext.attributes.AttributesExtension
import com.vladsch.flexmark.html.AttributeProvider
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.html.IndependentAttributeProviderFactory
import com.vladsch.flexmark.html.renderer.AttributablePart
import com.vladsch.flexmark.html.renderer.LinkResolverContext
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataHolder
import com.vladsch.flexmark.util.data.MutableDataHolder
import com.vladsch.flexmark.util.html.MutableAttributes
import nebula.util.toTextRange

/**
 * An extension required to know source ranges of all identifiers in the HTML output of Flexmark.
 */
internal class IdentifierRepositoryExtension : HtmlRenderer.HtmlRendererExtension {
    private lateinit var myOptions: MutableDataHolder

    override fun rendererOptions(options: MutableDataHolder) {
        myOptions = options
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder, rendererType: String) {
        rendererBuilder.attributeProviderFactory(object : IndependentAttributeProviderFactory() {
            override fun apply(context: LinkResolverContext): AttributeProvider {
                // A new provider is built per link resolver context, but each one reads the
                // repository from the same stored options.
                return IdentifierRepositoryProvider(myOptions)
            }
        })
    }

    private class IdentifierRepositoryProvider(options: DataHolder) : AttributeProvider {
        /**
         * Looked up once per provider, so every registration from this provider goes to the
         * repository the options held at construction.
         */
        private val mapping = IdentifierRepository.IDENTIFIER_REPOSITORY_KEY.get(options)
        override fun setAttributes(node: Node, part: AttributablePart, attributes: MutableAttributes) {
            if (node is IdentifierProvider) {
                // A provider node whose identifier is null registers nothing.
                node.identifier?.let(mapping::register)
            } else {
                // Nodes that have no attribute blocks attached in the document leave early without
                // registering anything.
                val attributesNodes = AttributesExtension.NODE_ATTRIBUTES.get(node.document)[node] ?: return
                val attributeNodes = attributesNodes.flatMap { it.children.filterIsInstance<AttributeNode>() }
                // Only the first "id" across all blocks counts. An id attribute without a value
                // also ends the call.
                val idName = attributeNodes
                    .filter { it.name.toString() == "id" }
                    .firstOrNull()
                    ?.value
                    ?: return
                val identifier = IdentifierRepository.Identifier(
                    name = idName.toString(),
                    range = idName.sourceRange.toTextRange(),
                    kind = IdentifierRepository.Identifier.Kind.DECLARATION
                )
                mapping.register(identifier)
            }
        }
    }

    companion object {
        fun create(): IdentifierRepositoryExtension {
            return IdentifierRepositoryExtension()
        }
    }
}
