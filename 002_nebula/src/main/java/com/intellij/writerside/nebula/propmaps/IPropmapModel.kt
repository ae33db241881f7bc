/*
 * Defines read access to property bundles by name, plus companion extensions that locate the model
 * for a product profile through its solution's cache storage. The wrapper helpers resolve the
 * current product, a product by id, or the product named on a property tag, and each can yield
 * null.
 */
package com.intellij.writerside.nebula.propmaps

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import nebula.core.config.product.ProductProfile

interface IPropmapModel {

  fun findPropertyValue(bundleName: String, key: String): String?
  fun findPropertyBundle(bundleName: String): IPropertyBundle?
  fun listBundles(): List<IPropertyBundle>

  interface IProperty {
    val key: String
    val value: String
  }
  interface IPropertyBundle {
    val bundleName: String
    /**
     * Should return true if properties are same across all products in the product profile
     */
    val isForAllProducts: Boolean

    fun isAvailableFor(product: String): Boolean

    fun findProperty(key: String): IProperty?

    fun listProperties(): Iterable<IProperty>
  }

  companion object {

    @JvmStatic
    fun ProductProfile.findPropmapModel(): IPropmapModel? {
      return solution
          .cacheStorage
          .property
          .findPropmapModel(this)
    }

    @JvmStatic
    fun NebulaHelpSolutionWrapper.findCurrentPropmapModel(): IPropmapModel? {
      return currentProduct.findPropmapModel()
    }

    @JvmStatic
    fun NebulaHelpSolutionWrapper.findPropmapModelFor(product: String): IPropmapModel? {
      // An unknown product id yields null rather than falling back to the current product.
      return solution.getProductById(product)?.findPropmapModel()
    }

    @JvmStatic
    fun NebulaHelpSolutionWrapper.findPropmapModelForPropertyTag(propertyTag: XmlTag?): IPropmapModel? {
      // A null tag, or a tag without from-product, resolves against the current product.
      val product = propertyTag?.getAttributeValue("from-product")

      return if (product == null) {
        findCurrentPropmapModel()
      } else {
        findPropmapModelFor(product)
      }
    }
  }
}
