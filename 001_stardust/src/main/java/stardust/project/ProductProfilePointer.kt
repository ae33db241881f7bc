/*
 * Keeps a product profile usable after invalidation. It remembers the owner id, read once at
 * construction, and looks the profile up again through the solution by that id when the held one
 * is no longer valid.
 */
package stardust.project

import com.intellij.openapi.application.ApplicationManager
import nebula.util.fastReadActionIfNeeded
import nebula.util.readActionIfNeeded
import stardust.project.dom.config.containers.ProductProfile

/**
 * A smart pointer to work with product profiles.
 */
class ProductProfilePointer(
  private val solution: HelpSolution,
  productProfile: ProductProfile
) {
  private var _productProfile: ProductProfile? = productProfile
  val cachedProductId: String? = fastReadActionIfNeeded { _productProfile?.ownerId }

  private val isValid: Boolean
    get() {
      val mayBeInvalid = _productProfile ?: return false
      return readActionIfNeeded { mayBeInvalid.isValid }
    }

  fun dereference(): ProductProfile? {
    if (cachedProductId == null) return null

    if (!isValid) {
      _productProfile = readActionIfNeeded { solution.getProductById(cachedProductId) }

      // A successful lookup notifies listeners later on the UI thread. It first checks again that
      // the solution is not disposed and the new profile is still valid.
      if (_productProfile != null) {
        ApplicationManager.getApplication().invokeLater {
          if (solution.isDisposed || !isValid) return@invokeLater
          _productProfile?.helpModule?.descriptor?.let(solution::fireModuleInvalidated)
          solution.fireCurrentProductChanged()
        }
      }
    }

    return _productProfile
  }

  fun isTheSameAs(that: ProductProfile): Boolean {
    return this._productProfile == that
  }
}
