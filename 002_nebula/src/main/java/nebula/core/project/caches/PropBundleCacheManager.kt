/*
 * Hands out one aggregated property-map model per resource id. The service first registers the
 * product's property maps and returns that id, so products sharing a resource id share one model,
 * created once and reused.
 */
package nebula.core.project.caches

import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.cachesystem.client.InternalResourceControlService
import com.intellij.writerside.nebula.propmaps.AggregatedPropmapModel
import com.intellij.writerside.nebula.propmaps.IPropmapModel
import java.util.concurrent.ConcurrentHashMap
import nebula.core.config.product.ProductProfile
import nebula.util.fastReadActionIfNeeded

class PropBundleCacheManager(val project: Project) {

  private val myResourceId2Aggregators = ConcurrentHashMap<String, IPropmapModel>()

  @Synchronized
  fun findPropmapModel(productProfile: ProductProfile): IPropmapModel {
    // The id is read through `fastReadActionIfNeeded`, and the `!!` below fails if that yields
    // null.
    val productId = fastReadActionIfNeeded { productProfile.id }

    val service = InternalResourceControlService.getInstance(project)
    val resourceId = service.registerModulePropertyMapsIfNecessary(productProfile)
    return myResourceId2Aggregators.computeIfAbsent(resourceId) {
      AggregatedPropmapModel(project, it, productId!!)
    }
  }
}
