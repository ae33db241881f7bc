/*
 * Caches parsed keymap models per product id in two layers. `cachedModels` holds the model itself,
 * and `cache` holds the content holder that the resource manager returns. A lookup fills
 * `cachedModels` through `computeIfAbsent`, which falls through to `cache`. On a miss there, the
 * product's keymaps are registered, its declared keymap file is located, and that file is parsed
 * via `getCachedFile`. Each loaded file gets a listener that drops the model entry on change and
 * both entries on removal, so the next lookup reloads.
 */
package nebula.core.project.caches

import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.cachesystem.ResourceManager
import com.intellij.writerside.nebula.cachesystem.ResourceType
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeListener
import com.intellij.writerside.nebula.cachesystem.api.CacheContentHolder
import com.intellij.writerside.nebula.cachesystem.client.InternalResourceControlService
import com.intellij.writerside.nebula.keymaps.IKeymapModel
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.declaredKeymapFileName
import nebula.core.project.HelpModule

class KeyMapCacheManager(val project: Project) {

  /**
   * `ConcurrentHashMap` stores no null values, so when loading yields null nothing is kept and the
   * next call for that product retries the whole load.
   */
  private val cache: MutableMap<String, CacheContentHolder<IKeymapModel?>?> = ConcurrentHashMap()
  private val cachedModels: MutableMap<String, IKeymapModel?> = ConcurrentHashMap()
  private val resourceManager = ResourceManager.get(project)

  @Synchronized
  fun getOrLoadItem(productProfile: ProductProfile): IKeymapModel? {
    return cachedModels.computeIfAbsent(productProfile.id) {
      updateCacheModelByProduct(productProfile)
    }
  }

  @Synchronized
  fun getOrLoadItem(productId: String, module: HelpModule): IKeymapModel? {
    // Returns null when the module lists no product with this id.
    val productProfile = module.productList().firstOrNull { it.id == productId } ?: return null

    return cachedModels.computeIfAbsent(productProfile.id) {
      updateCacheModelByProduct(productProfile)
    }
  }

  private fun updateCacheModelByProduct(productProfile: ProductProfile): IKeymapModel? {
    val cacheHolder = cache.computeIfAbsent(productProfile.id) { updateCacheByProduct(productProfile) }
    return cacheHolder?.cacheContent
  }

  private fun updateCacheByProduct(productProfile: ProductProfile): CacheContentHolder<IKeymapModel?>? {
    val service = InternalResourceControlService.getInstance(project)
    service.registerProductKeymaps(productProfile)

    // Gives null when the profile declares no keymap file or no KEYMAP resource has that name;
    // only the first match is used.
    val xmlName = productProfile.declaredKeymapFileName() ?: return null
    val (id, filePath) = resourceManager.findFiles(xmlName, ResourceType.KEYMAP)
      .firstOrNull() ?: return null

    return addCacheFileAndReturnModel(id, productProfile.id, filePath)
  }

  fun addCacheFileAndReturnModel(resourceId: String, productId: String, filePath: Path
  ): CacheContentHolder<IKeymapModel?>? {
    val fileHolder = resourceManager.getCachedFile(filePath, resourceId) { keymapFile ->
      IKeymapModel.parseKeymapFile(project, keymapFile, productId)
    } ?: return null

    val contentHolder = fileHolder.contentHolder ?: return null
    // On `cacheChanged` only the model is dropped, so the next lookup re-reads `cacheContent` from
    // the holder still kept in `cache`.
    fileHolder.subscribeToCacheChange(cacheChangeListener(productId))

    return contentHolder
  }

  private fun cacheChangeListener(productId: String) = object : CacheChangeListener {
    override fun cacheChanged() {
      cachedModels.remove(productId)
    }

    override fun cacheRemoved() {
      cachedModels.remove(productId)
      cache.remove(productId)
    }
  }
}
