package nebula.core.project.caches

/**
 * Groups the project's property bundle, keymap and API doc cache managers.
 */
interface INebulaCacheStorage {
    val property: PropBundleCacheManager
    val keymap: KeyMapCacheManager
    val apiDoc: ApiDocCacheManager
}
