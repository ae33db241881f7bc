/*
 * Groups one property, keymap and API doc cache manager per project, all created when the storage
 * is built.
 */
package nebula.core.project.caches

import com.intellij.openapi.project.Project

class NebulaCacheStorage(val project: Project) : INebulaCacheStorage {
    override val property: PropBundleCacheManager = PropBundleCacheManager(project)
    override val keymap: KeyMapCacheManager = KeyMapCacheManager(project)
    override val apiDoc: ApiDocCacheManager = ApiDocCacheManager(project)
}
