/*
 * Picks the renderer for API doc descriptions. Without a module, or when no product profile
 * resolves, it picks the plain one that returns ready HTML; otherwise it picks one that renders
 * Markdown for the resolved product.
 */
package com.intellij.writerside.nebula.apidoc.gen

import com.intellij.writerside.nebula.apidoc.MdConverter

import nebula.core.config.product.ProductProfile
import nebula.core.project.HelpModule

import org.jetbrains.annotations.Nls

interface MdDescriptionRenderer {

  companion object {

    fun create(helpModule: HelpModule?, product: String?): MdDescriptionRenderer {
      if (helpModule == null) {
        return PlainMdDescriptionRenderer()
      }

      val productObject: ProductProfile? = when {
        // A product id that is not found falls back to the solution's current product.
        product != null -> helpModule.getProductById(product) ?: helpModule.solution.currentProduct
        else -> helpModule.solution.currentProduct
      }

      return when (productObject) {
        null -> PlainMdDescriptionRenderer()
        else -> MdDescriptionRendererImpl(helpModule, productObject)
      }
    }
  }

  @Nls
  fun renderDescription(mdConverter: MdConverter?): String?
}
