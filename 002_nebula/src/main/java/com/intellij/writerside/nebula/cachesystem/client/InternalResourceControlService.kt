/*
 * Project-level service that turns a product profile's declared property-map files and folders,
 * and its keymap file, into resources in the inherited resource manager. Each resource is keyed by
 * an id built from the kind and the profile id. installResources records the id, creates the
 * resource, tracks each directory and subscribes the inherited listener. The recorded ids let the
 * property-map path skip repeat work and let dispose remove every resource this service created.
 */
package com.intellij.writerside.nebula.cachesystem.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.cachesystem.ResourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.declaredKeymapFileName
import nebula.core.config.product.declaredPropMapFiles
import nebula.core.config.product.declaredPropMapFolders
import nebula.util.fastReadActionIfNeeded
import java.nio.file.Files
import java.nio.file.Path
import java.util.stream.Collectors
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
internal class InternalResourceControlService(
    project: Project, cs: CoroutineScope
) : BaseInternalClient(project, cs), Disposable {

    /**
     * Ids of resources created through installResources; only
     * registerModulePropertyMapsIfNecessary reads it before installing.
     */
    private val allResourceIds: MutableSet<String> = mutableSetOf()

    companion object {
        @JvmStatic
        fun getInstance(project: Project): InternalResourceControlService {
            return project.getService(InternalResourceControlService::class.java)!!
        }

        // For a profile whose id is "abc" this yields "resource.KeyMaps:abc"; the id is read
        // inside fastReadActionIfNeeded.
        private fun getKeymapResourceId(productProfile: ProductProfile) =
            fastReadActionIfNeeded { "resource.KeyMaps:${productProfile.id}" }

        private fun getPropMapResourceId(productProfile: ProductProfile) =
            fastReadActionIfNeeded { "resource.PropMaps:${productProfile.id}" }
    }

    /**
     * Returns the id even when nothing was installed, so callers always get the same id for a
     * profile.
     */
    fun registerModulePropertyMapsIfNecessary(productProfile: ProductProfile): String {
        val resourceId = getPropMapResourceId(productProfile)

        // An id seen before returns at once, without scanning the declared paths again.
        if (resourceId in allResourceIds) return resourceId

        // Paths that do not exist are dropped, and folders must also be directories.
        val files = productProfile.declaredPropMapFiles().filter { it.exists() }.toSet()
        val directories = productProfile.declaredPropMapFolders().filter { it.exists() && it.isDirectory() }.toSet()

        // With no surviving files or folders, no resource is created and the id is not recorded,
        // so a later call scans again.
        if (files.isNotEmpty() || directories.isNotEmpty()) {
            installResources(
                ResourceType.PROPMAP,
                files,
                directories,
                resourceId,
            )
        }

        return resourceId
    }

    fun registerProductKeymaps(productProfile: ProductProfile) {
        // A null or empty declared name means the profile has no keymap.
        val filename = productProfile.declaredKeymapFileName() ?: return
        if (filename.isEmpty()) return
        // The keymap name is resolved against the help module's root folder.
        val file = productProfile.helpModule.root.toNioPath().resolve(filename)

        if (file.exists()) {
            installResources(
                ResourceType.KEYMAP,
                setOf(file),
                setOf(),
                getKeymapResourceId(productProfile)
            )
        }
    }

    /**
     * Walks the whole tree under path but tests only each entry's file name; use closes the stream
     * from Files.walk.
     */
    private fun findFilesByRegex(path: Path, regex: Regex): List<Path> =
        Files.walk(path).use { paths -> paths.filter { regex.matches(it.fileName.toString()) }.collect(Collectors.toList()) }

    private fun installResources(
        resourceType: ResourceType, files: Set<Path>, directories: Set<Path>, resourceId: String
    ) {
        // The id is recorded before the resource is created.
        allResourceIds += resourceId
        val resource = resourceManager.createResourceFromFilesAndDirectories(
            files, directories.associateWith { false }, resourceType, resourceId
        ) // create a resource for the given files and directories
        directories.forEach { trackDirectory(it) }
        resource.subscribeToResource(resourceListener)
    }

    override fun dispose() {
        connection.disconnect()
        cs.cancel()
        // Removes every recorded resource, for both property maps and keymaps.
        allResourceIds.toList().forEach { resourceManager.removeResource(it) }
    }
}
