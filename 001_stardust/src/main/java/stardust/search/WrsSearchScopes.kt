/*
 * Collects the topics referenced by a product's TOC elements. It resolves the product through the
 * Nebula solution by owner id and returns an empty set when the product isn't found.
 */
package stardust.search

import com.intellij.writerside.nebula.services.HelpSolutionProvider
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.config.product.TocElement
import nebula.util.fastReadActionIfNeeded
import stardust.project.dom.config.containers.ProductProfile

fun ProductProfile.collectNebulaTopicIds(): Set<String> {
  val id = fastReadActionIfNeeded { ownerId }
  // A null ownerId throws here, before any lookup.
  HelpSolutionProvider.getInstance(project).setCurrentProductIfNotInitialized(id!!)
  return project.withNebula { nebulaSolutionWrapper ->
    fastReadActionIfNeeded {
      nebulaSolutionWrapper.currentModule.getProductById(id)
        ?.getDescendantElementsByType(TocElement::class.java)
        ?.mapNotNull(TocElement::getTopic)
        ?.toSet() ?: emptySet()
    }
  }
}
