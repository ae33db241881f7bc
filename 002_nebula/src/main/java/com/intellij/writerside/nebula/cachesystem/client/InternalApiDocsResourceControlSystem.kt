/*
 * Project-level service that keeps one shared API-doc resource under a fixed name, created empty
 * at construction and subscribed to the inherited resource listener. Callers fill it one file at a
 * time through addFileToResource and read it through getCachedFileFromResource, which finds a file
 * by name and exact path and returns a cached subscription built with a converter. On dispose it
 * disconnects the inherited connection, cancels its coroutine scope and removes the resource.
 */
package com.intellij.writerside.nebula.cachesystem.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.resolve.ApiModelResolver
import com.intellij.writerside.nebula.cachesystem.ResourceType
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeSubscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import nebula.core.problems.MayBeProblem
import java.nio.file.Path
import kotlin.io.path.name

@Service(Service.Level.PROJECT)
class InternalApiDocsResourceControlSystem(project: Project, cs: CoroutineScope) : BaseInternalClient(project, cs),
                                                                                            Disposable {
    init {
        val resource = resourceManager.createResourceFromSetOfFiles(
            emptySet(),
            ResourceType.APIDOC,
            APIDOCS_RESOURCE_DEFAULT
        ) //create a resource where API Docs caches are stored
        resource.subscribeToResource(resourceListener)
    }

    /**
     * It locates the file in the API doc resource according to its path.
     */
    fun getCachedFileFromResource(
        file: Path,
        converter: (VirtualFile) -> MayBeProblem<ApiModel> = ApiModelResolver(project)::parseApiFileIntoModel
    ): CacheChangeSubscription<MayBeProblem<ApiModel>>? {
        // findFiles matches on file name alone, so the full path is compared to tell apart
        // same-named files in other folders; an unregistered path yields null instead of a
        // subscription.
        val info =
            resourceManager.findFiles(file.name, ResourceType.APIDOC).firstOrNull { it.second == file } ?: return null
        return resourceManager.getCachedFile(info.second, info.first, converter)
    }

    /**
     * It registers a new file into the resource system
     */
    fun addFileToResource(file: Path) {
        // The duplicate check covers every APIDOC resource, not only the default one, so adding
        // /a/x.json a second time does nothing.
        val existing = resourceManager.findFiles(file.name, ResourceType.APIDOC)
        if (existing.any { it.second == file }) {
            return
        }
        resourceManager.addFileToResource(APIDOCS_RESOURCE_DEFAULT, file)
    }

    override fun dispose() {
        connection.disconnect()
        cs.cancel()
        // The resource is removed only after the connection is closed and the scope cancelled.
        resourceManager.removeResource(APIDOCS_RESOURCE_DEFAULT)
    }

    companion object {
        private const val APIDOCS_RESOURCE_DEFAULT = "Apidocs_Default"

        fun get(project: Project) =
            project.getService(InternalApiDocsResourceControlSystem::class.java)
    }
}
