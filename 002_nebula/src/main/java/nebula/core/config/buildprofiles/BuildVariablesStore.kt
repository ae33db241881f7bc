/*
 * Hands out ProductVariables per product id through a cache fed by createForProduct. Each value is
 * built from the product's root inside a read action when one is needed. A product with no root
 * gets EmptyProductVariables.
 */
package nebula.core.config.buildprofiles

import com.intellij.writerside.nebula.util.Cache1
import com.intellij.writerside.nebula.util.cached

import nebula.util.readActionIfNeeded

class BuildVariablesStore(private val buildProfiles: BuildProfiles) {
  private val cache: Cache1<String, ProductVariables> = cached(this::createForProduct)

  fun getForProduct(productId: String): ProductVariables {
    return cache(productId)
  }

  private fun createForProduct(productId: String): ProductVariables {
    return readActionIfNeeded {
      buildProfiles.getRoot(productId)
        ?.let { root -> ModelProductVariables(root, productId) }
        ?: EmptyProductVariables
    }
  }
}
