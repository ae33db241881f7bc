/*
 * Finds a help module's designated folders for a given kind, then walks them to pass matching
 * files to a callback or to collect them into a set. Each public entry looks the module up by name
 * inside withNebula and yields nothing when no module matches. The kind selects which folder
 * lookup runs: images and videos share one, icons depend on a product id, and the other kinds read
 * a single module property. getFiles is built on processFiles, and the overloads without a filter
 * fall back to the kind's defaultFileFilter.
 */
package com.intellij.writerside.nebula.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.openapi.vfs.isFile
import nebula.core.config.buildprofiles.findIconsForProduct
import nebula.core.project.HelpModule
import nebula.util.readActionIfNeeded

/**
 * Obtained per project through getInstance in the companion object.
 */
@Service(Service.Level.PROJECT)
class DesignatedFolderService(private val project: Project) {


    /**
     * Get the set of VirtualFiles for designated folders
     */
    fun getDesignatedFolders(
        kind: DesignatedFolderKind,
        moduleName: String,
        productId: String? = null
    ): Set<VirtualFile> = project.withNebula {
        // An unknown module name yields an empty set rather than an error.
        val module = it.findModuleByName(moduleName) ?: return@withNebula emptySet()

        return@withNebula it.getDesignatedFolders(kind, module, productId)
    }

    private fun NebulaHelpSolutionWrapper.getDesignatedFolders(
        kind: DesignatedFolderKind,
        module: HelpModule,
        productId: String?
    ): Set<VirtualFile> {

        // IMAGE_FILES and VIDEO_FILES resolve to the same folders, so only the file filter
        // separates images from videos during a walk.
        return when (kind) {
            DesignatedFolderKind.IMAGE_FILES -> getImageAndVideoDesignatedFolders(module)
            DesignatedFolderKind.VIDEO_FILES -> getImageAndVideoDesignatedFolders(module)
            DesignatedFolderKind.ICON_FILES -> getIconDesignatedFolders(module, productId)
            DesignatedFolderKind.RESOURCE_FILES -> getResourceDesignatedFolders(module)
            DesignatedFolderKind.CODE_SNIPPET_FILES -> getCodeSnippetDesignatedFolders(module)
            DesignatedFolderKind.API_FILES -> getApiDesignatedFolders(module)
        }
    }

    /**
     * This overload passes kind.defaultFileFilter, so for API_FILES only files passing
     * isOpenApiExtensionFile reach process.
     */
    fun processFiles(
        kind: DesignatedFolderKind,
        moduleName: String,
        productId: String? = null,
        recursively: Boolean = true,
        process: (VirtualFile) -> Unit
    ) = processFiles(kind, moduleName, productId, recursively, kind.defaultFileFilter, process)

    fun processFiles(
        kind: DesignatedFolderKind,
        moduleName: String,
        productId: String? = null,
        recursively: Boolean = true,
        fileFilter: (VirtualFile) -> Boolean,
        process: (VirtualFile) -> Unit
    ) {
        project.withNebula {
            val module = it.findModuleByName(moduleName) ?: return@withNebula

            val folders = it.getDesignatedFolders(kind, module, productId)
            if (recursively) {
                // The folders form a set, so each root is walked once, but if one root lies inside
                // another, files in the inner root are passed to process twice.
                folders.asSequence().forEach { folder ->
                    VfsUtil.visitChildrenRecursively(
                        folder,
                        object : VirtualFileVisitor<Void>() {
                            // Returning true descends into a directory, and the filter is applied
                            // only to non-directory entries, so directories themselves never reach
                            // process.
                            override fun visitFile(file: VirtualFile): Boolean {
                                if (file.isDirectory) return true
                                else {
                                    if (fileFilter(file)) {
                                        process(file)
                                    }
                                    return false
                                }
                            }
                        }
                    )
                }
            } else {
                // Without recursion, only direct children that are files are considered, and
                // subfolders are skipped entirely.
                folders.asSequence().forEach { folder ->
                    folder.children
                        .asSequence()
                        .filter { it.isFile && fileFilter(it) }
                        .forEach { file ->
                            process(file)
                        }
                }
            }
        }
    }

    fun getFiles(
        kind: DesignatedFolderKind,
        moduleName: String,
        productId: String? = null,
        recursively: Boolean = true
    ): Set<VirtualFile> = getFiles(kind, moduleName, productId, recursively, kind.defaultFileFilter)

    fun getFiles(
        kind: DesignatedFolderKind,
        moduleName: String,
        productId: String? = null,
        recursively: Boolean = true,
        fileFilter: (VirtualFile) -> Boolean
    ): Set<VirtualFile> {
        // A LinkedHashSet keeps the order in which processFiles visited files and drops any file
        // reported twice by overlapping roots.
        val result = LinkedHashSet<VirtualFile>()
        processFiles(kind, moduleName, productId, recursively, fileFilter) {
            result.add(it)
        }
        return result
    }

    private fun getImageAndVideoDesignatedFolders(module: HelpModule): Set<VirtualFile> =
        readActionIfNeeded { module.imagesFolder.map { it.path }.toSet() }

    private fun getApiDesignatedFolders(module: HelpModule): Set<VirtualFile> =
        readActionIfNeeded { module.openApiFolder.map { it.path }.toSet() }.toSet()

    private fun NebulaHelpSolutionWrapper.getIconDesignatedFolders(module: HelpModule, productId: String?): Set<VirtualFile> {
        // An explicit productId wins; otherwise the solution's current product is used, and when
        // neither exists the result is empty.
        val effectiveProductId = productId
            ?: solution.currentProduct?.id
            ?: return emptySet()

        // A product with no icon configuration in the module's build profiles yields an empty set.
        val icons = module.buildProfiles.findIconsForProduct(effectiveProductId) ?: return emptySet()

        // Shared entries are added before local ones; for example, two shared paths plus one local
        // path resolving to the same folder as a shared one give a set of two folders.
        val result = LinkedHashSet<VirtualFile>()
        // Entries that findRelativeFolder cannot resolve to a folder are dropped by mapNotNull.
        result.addAll(icons.sharedSrcTagContent.mapNotNull { module.findRelativeFolder(it) })
        result.addAll(icons.localSrcTagContent.mapNotNull { module.findRelativeFolder(it) })
        return result
    }
    private fun getResourceDesignatedFolders(module: HelpModule): Set<VirtualFile> =
        readActionIfNeeded { module.resourcesFolder.map { it.path }.toSet() }

    private fun getCodeSnippetDesignatedFolders(module: HelpModule): Set<VirtualFile> =
        readActionIfNeeded { module.snippetsFolder.map { it.path }.toSet() }

    companion object {

        @JvmStatic
        fun getInstance(project: Project): DesignatedFolderService =
            project.getService(DesignatedFolderService::class.java)
    }
}
