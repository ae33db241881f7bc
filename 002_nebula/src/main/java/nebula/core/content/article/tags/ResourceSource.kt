/*
 * Describes where a resource referenced from markup comes from and turns it into a preview URL and
 * a production path. One variant is a file name looked up in a help module's resources folder, one
 * is a file anywhere in the solution with its solution-relative path, and one is an unresolved
 * reference that has no file and links to "#".
 */
package nebula.core.content.article.tags

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import nebula.core.config.product.ProductProfile
import nebula.core.project.HelpModule
import nebula.util.ensureEndsWith

sealed class ResourceSource : AbstractFileSource() {

    class ResourceFromDesignatedFolder(
            val helpModule: HelpModule,
            val fileName: String
    ) : ResourceSource() {
        /**
         * The lookup runs on first access and its result, null included, is kept, so a file
         * created later is not seen by this instance.
         */
        private val lazyFile by lazy {
            helpModule.findFile(fileName, helpModule.resourcesFolder)
        }

        override val nullableFile: VirtualFile?
            get() = lazyFile

        override fun toPreviewPath(product: ProductProfile): String {
            val solution = helpModule.solution
            val moduleRoot = solution.relativePathTo(helpModule.root)
                ?: error("Unexpected: solution at: ${solution.root}, module at: ${helpModule.root}")
            // A blank module root is dropped so no leading slash appears: root "docs" and "a.png"
            // give "docs/resources/a.png", an empty root gives "resources/a.png".
            val relativePath = listOfNotNull(
                moduleRoot.takeIf { it.isNotBlank() },
                "resources",
                fileName
            ).joinToString("/")
            return product.createPreviewUrl(relativePath).toAbsoluteUrlString()
        }

        /**
         * Only the file name is appended, so "img" or "img/" with "a.png" both give "img/a.png".
         */
        override fun toProductionPath(product: ProductProfile): String {
            val resourcesRoot = product.resourcesRootPath()
            return resourcesRoot.ensureEndsWith("/") + fileName
        }
    }

    class ResourceFromSolution(
            val project: Project,
            val file: VirtualFile,
            val relativePath : String
    ) : ResourceSource() {
        /**
         * Production paths use only this name, so "pics/x/a.png" in the solution is published as
         * resourcesRoot + "a.png", while preview keeps the full relative path.
         */
        private val fileName = file.name

        override fun toPreviewPath(product: ProductProfile): String
                = product.createPreviewUrl(relativePath).toAbsoluteUrlString()

        override fun toProductionPath(product: ProductProfile): String {
            val resourcesRoot = product.resourcesRootPath()
            return resourcesRoot.ensureEndsWith("/") + fileName
        }

        override val nullableFile: VirtualFile
            get() = file
    }

    /**
     * Stands in for a file outside the solution; namePlaceholder only supplies the name reported
     * by the tag.
     */
    class InvalidSource(
        val namePlaceholder : String
    ) : ResourceSource() {
        override val nullableFile: VirtualFile?
            get() = null

        override fun toPreviewPath(product: ProductProfile): String = "#"
        override fun toProductionPath(product: ProductProfile): String = "#"
    }

}
