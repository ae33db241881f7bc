/*
 * Merges the propmaps of one resource's cached files into bundles visible to a single product,
 * keyed by bundle name. The merged map sits in a lazy value inside an atomic reference and is
 * built on first read. When the base aggregator reports a changed or removed file, a fresh lazy is
 * swapped in, and a change also builds it at once.
 */
package com.intellij.writerside.nebula.propmaps

import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.util.nebulaLazy
import com.jetbrains.rd.util.AtomicReference
import java.nio.file.Path

class AggregatedPropmapModel(
    project: Project,
    resourceId: String,
    val productId: String
) : PropmapsAggregator(project, resourceId), IPropmapModel {

  /**
   * Swapping the whole lazy rather than clearing a map lets readers keep a consistent old result
   * while a new one replaces it.
   */
  private val myBundles = AtomicReference(nebulaLazy { calculateMyBundle() })

  private fun calculateMyBundle(): Map<String, IPropmapModel.IPropertyBundle> {
    return caches
        .values
        .mapNotNull {
          // Files whose loader produced no content, such as unsupported extensions, drop out here.
          it.cacheContent
        }
        .flatMap { it.propmaps }
        .filter { it.isAvailableFor(productId) }
        .groupBy {
          it.bundleName
        }.mapValues { (name, bundles) ->
          when (bundles.size) {
            0 -> error("for name: $name")
            1 -> bundles.first()
            else -> CompositePropertyBundle(name, bundles)
          }
        }
  }

  override fun findPropertyValue(bundleName: String, key: String): String? {
    return findPropertyBundle(bundleName)?.findProperty(key)?.value
  }

  override fun listBundles(): List<IPropmapModel.IPropertyBundle> {
    return myBundles.get().value.values.toList()
  }

  override fun findPropertyBundle(bundleName: String): IPropmapModel.IPropertyBundle? {
    return myBundles.get().value[bundleName]
  }

  override fun cacheChanged(file: Path) {
    resetAggregates()
    // recompute eagerly so the next read finds the bundles ready
    myBundles.get().value
  }

  override fun cacheRemoved(file: Path) {
    resetAggregates()
  }

  private fun resetAggregates() {
    myBundles.getAndSet(nebulaLazy(::calculateMyBundle))
  }
}
