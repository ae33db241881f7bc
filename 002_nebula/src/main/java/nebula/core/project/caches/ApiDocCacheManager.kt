/*
 * Keeps one cache subscription per OpenAPI file path. It creates the subscription on first request
 * by registering the file with the project's resource control system and parsing the file into an
 * API model. Each new subscription gets a listener that drops the path from the map when its cache
 * entry changes or is removed, so the next request loads it again.
 */
package nebula.core.project.caches

import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.resolve.ApiModelResolver
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeListener
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeSubscription
import com.intellij.writerside.nebula.cachesystem.client.InternalApiDocsResourceControlSystem

import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

import nebula.core.problems.MayBeProblem

class ApiDocCacheManager(val project: Project) {
    private val cache: MutableMap<Path, CacheChangeSubscription<MayBeProblem<ApiModel>>?> = ConcurrentHashMap()

    @Synchronized
    fun getOrLoadItem(openApiPath: Path): CacheChangeSubscription<MayBeProblem<ApiModel>>? {
        // Because of the lock and computeIfAbsent, concurrent first requests for one path load it
        // only once; the listener's removal does not take this lock.
        return cache.computeIfAbsent(openApiPath) { this.loadApiModel(it) }
    }

    private fun loadApiModel(openApiPath: Path): CacheChangeSubscription<MayBeProblem<ApiModel>>? {
        // The file is registered with the resource before the cached file is requested from it.
        resourceControlSystem.addFileToResource(openApiPath)
        val cachedFileFromResource = resourceControlSystem.getCachedFileFromResource(
            openApiPath,
            ApiModelResolver(project)::parseApiFileIntoModel
        )
        subscribe(cachedFileFromResource, openApiPath)
        return cachedFileFromResource
    }

    private fun subscribe(
        cacheChangeSubscription: CacheChangeSubscription<MayBeProblem<ApiModel>>?,
        openApiPath: Path
    ) {
        cacheChangeSubscription?.subscribeToCacheChange(cacheChangeListener(openApiPath))
    }

    private fun cacheChangeListener(path: Path): CacheChangeListener {
        return object : CacheChangeListener {
            override fun cacheChanged() {
                cache.remove(path)
            }

            override fun cacheRemoved() {
                cache.remove(path)
            }
        }
    }

    private val resourceControlSystem
        get() = project.getService(InternalApiDocsResourceControlSystem::class.java)
}
