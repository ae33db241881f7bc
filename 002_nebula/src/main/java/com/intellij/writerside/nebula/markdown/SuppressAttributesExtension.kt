/*
 * Strips chosen attributes from chosen nodes when HTML is rendered. Code records node and
 * attribute-name pairs in a SuppressedAttributeRepository held in the options under
 * SUPPRESSED_ATTRIBUTES_KEY. At render time the factory creates a provider that reads that
 * repository and removes each listed name from the node's attributes. Because the factory runs its
 * provider after AttributesAttributeProvider, attributes set by that provider can also be removed.
 * rendererOptions must run before extend, because extend reads the options that rendererOptions
 * stores.
 */
package com.intellij.writerside.nebula.markdown

import com.vladsch.flexmark.ext.attributes.internal.AttributesAttributeProvider
import com.vladsch.flexmark.html.AttributeProvider
import com.vladsch.flexmark.html.AttributeProviderFactory
import com.vladsch.flexmark.html.RendererBuilder
import com.vladsch.flexmark.html.RendererExtension
import com.vladsch.flexmark.html.renderer.AttributablePart
import com.vladsch.flexmark.html.renderer.LinkResolverContext
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataHolder
import com.vladsch.flexmark.util.data.DataKey
import com.vladsch.flexmark.util.data.DataNotNullValueFactory
import com.vladsch.flexmark.util.data.MutableDataHolder
import com.vladsch.flexmark.util.html.MutableAttributes
import com.vladsch.flexmark.util.misc.Extension

/**
 *   Renderer extension that removes the attributes registered in [SuppressedAttributeRepository]
 *   from the rendered output, so attributes used for intermediate markdown transformations stay hidden.
 */
internal class SuppressAttributesExtension : RendererExtension {
    /**
     * If extend runs before rendererOptions, reading this throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myOptions: MutableDataHolder

    override fun rendererOptions(options: MutableDataHolder) {
        myOptions = options
        // Reads the key from the mutable options before rendering starts and discards the result.
        SUPPRESSED_ATTRIBUTES_KEY.get(myOptions)
    }

    override fun extend(rendererBuilder: RendererBuilder, rendererType: String) {
        rendererBuilder.attributeProviderFactory(Factory(myOptions))
    }

    class SuppressedAttributeRepository {
        /**
         * A node with no entry maps to an empty list, so the provider leaves its attributes
         * untouched.
         */
        private val myMap = mutableMapOf<Node, MutableList<String>>()
        fun suppressAttribute(node: Node, attribute: String) {
            myMap.computeIfAbsent(node) { ArrayList(2) }.add(attribute)
        }

        fun getSuppressed(node: Node): List<String> = myMap[node] ?: emptyList()
    }

    private class SuppressAttributesProvider(options: DataHolder) : AttributeProvider {
        private val repository: SuppressedAttributeRepository = SUPPRESSED_ATTRIBUTES_KEY.get(options)
        override fun setAttributes(node: Node, part: AttributablePart, attributes: MutableAttributes) {
            // Called for each attributable part of a node, so the listed names are removed from
            // every part.
            repository.getSuppressed(node).forEach { attributes.remove(it) }
        }
    }

    private class Factory(private val options: DataHolder) : AttributeProviderFactory {
        /**
         * Ordering after AttributesAttributeProvider means the attributes it adds are already
         * present when they are removed here.
         */
        override fun getAfterDependents(): Set<Class<*>> = setOf(AttributesAttributeProvider::class.java)
        override fun getBeforeDependents(): Nothing? = null
        override fun affectsGlobalScope(): Boolean = false

        /**
         * Each context gets a new provider, and every provider reads the repository from the same
         * options.
         */
        override fun apply(context: LinkResolverContext): AttributeProvider = SuppressAttributesProvider(options)
    }

    companion object {
        @JvmStatic
        internal fun create(): Extension = SuppressAttributesExtension()

        @JvmStatic
        internal val SUPPRESSED_ATTRIBUTES_KEY: DataKey<SuppressedAttributeRepository> = DataKey(
            SuppressAttributesExtension::class.java.simpleName,
            SuppressedAttributeRepository(),
            DataNotNullValueFactory { SuppressedAttributeRepository() }
        )
    }
}
