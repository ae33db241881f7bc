/*
 * Hooks into flexmark HTML rendering so that each rendered node, except those whose class is
 * exactly TextBase, is registered in a PositionMapping read from the renderer options. Each
 * registered node is then tagged with the returned index as an attribute. rendererOptions must run
 * before the factory from extend builds a provider, because it fills the lateinit options.
 */
package com.intellij.writerside.nebula.markdown.positions

import com.vladsch.flexmark.ast.TextBase
import com.vladsch.flexmark.html.AttributeProvider
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.html.IndependentAttributeProviderFactory
import com.vladsch.flexmark.html.renderer.AttributablePart
import com.vladsch.flexmark.html.renderer.LinkResolverContext
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.MutableDataHolder
import com.vladsch.flexmark.util.html.MutableAttributes

public class PositionMapperExtension : HtmlRenderer.HtmlRendererExtension {

  private lateinit var myOptions: MutableDataHolder

  override fun rendererOptions(options: MutableDataHolder) {
    myOptions = options
  }

  override fun extend(rendererBuilder: HtmlRenderer.Builder, rendererType: String) {
    rendererBuilder.attributeProviderFactory(object : IndependentAttributeProviderFactory() {
      override fun apply(context: LinkResolverContext): AttributeProvider {
        return PositionMapper(myOptions)
      }
    },)
  }

  private class PositionMapper(options: MutableDataHolder) : AttributeProvider {

    private val mapping: PositionMapping = PositionMapping.KEY_POSITION_MAPPING.get(options)

    override fun setAttributes(node: Node, part: AttributablePart, attributes: MutableAttributes) {
      // The exact class is compared, so subclasses of TextBase are still registered.
      if (node.javaClass == TextBase::class.java) return
      val idx = mapping.register(node)
      // The index is stored under a fixed one-character attribute name.
      attributes.addValue("\u00d1", idx)
    }
  }

  public companion object {

    public fun create(): PositionMapperExtension = PositionMapperExtension()
  }
}
