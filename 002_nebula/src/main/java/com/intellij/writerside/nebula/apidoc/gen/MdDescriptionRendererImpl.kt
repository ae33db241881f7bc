/*
 * Renders a description that needs Markdown conversion by wrapping the Markdown in a synthetic
 * article and passing the article root to a SimpleMdRenderer bound to the product. The article is
 * filtered to drop tags the light renderer cannot handle. Descriptions that need no conversion
 * return the converter's HTML as is.
 */
package com.intellij.writerside.nebula.apidoc.gen

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.MdConverter
import com.intellij.writerside.nebula.services.article.SyntheticArticleManager

import java.util.UUID

import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.core.model.ModelRootOwner
import nebula.core.project.HelpModule

import org.jetbrains.annotations.Nls

internal class MdDescriptionRendererImpl(
  private val helpModule: HelpModule,
  product: ProductProfile,
) : MdDescriptionRenderer {

  private val renderer = SimpleMdRenderer(product)

  // Leaves out tags that the light renderer cannot render
  private val mteFilter = object : ModelRootOwner.XmlTagFilter {
    override fun accept(e: PsiElement): Boolean {
      if (e is XmlTag) {
        // Elements that are not tags, such as text, always pass; only tags named in
        // unsupportedTags are dropped.
        return e.name !in unsupportedTags
      }
      return true
    }
  }

  /**
   * Each read gives a fresh random suffix, so each synthetic article gets its own web name.
   */
  private val webName
    get() = "wrs.com.synthetic.api_doc_description_${UUID.randomUUID()}"

  private fun createSyntheticArticle(content: String): Article? {
    return SyntheticArticleManager.getInstance(helpModule.ideaProject)
      .createSingleSyntheticMdArticle(
        helpModule = helpModule,
        webName = webName,
        content = content,
        filter = mteFilter,
      )
  }


  @Nls
  override fun renderDescription(mdConverter: MdConverter?): String? {
    mdConverter ?: return null

    if (!mdConverter.needsConversion()) {
      return mdConverter.html
    }

    // If the article or its root cannot be built, the raw Markdown is returned unrendered.
    val article = createSyntheticArticle(mdConverter.mdValue)
      ?: return mdConverter.mdValue

    val root = article.root ?: return mdConverter.mdValue

    return renderer.process(root)
  }

  companion object {
    private val unsupportedTags = setOf(
      "tooltip",
      "api-doc",
      "api-endpoint",
      "api-schema",
      "img",
      "icon",
      "video",
      "property",
    )
  }
}
