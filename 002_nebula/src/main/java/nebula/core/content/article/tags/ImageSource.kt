/*
 * Describes where an image comes from and turns it into preview and production URLs. A solution
 * image carries its project, file and the relative path it was found under, while an external
 * image carries only a link. fromPreviewUrl maps a preview URL back to a solution image.
 */
package nebula.core.content.article.tags

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import nebula.core.config.product.ProductProfile
import nebula.core.project.HelpSolution
import nebula.core.util.PreviewUrl
import nebula.core.util.PreviewUrl.Companion.withRevision
import nebula.util.ImageUtils
import nebula.util.ensureEndsWith
import org.intellij.images.index.ImageInfoIndex

sealed class ImageSource : AbstractFileSource() {

    class ImageFromSolution(
        val project: Project,
        val file: VirtualFile,
        val relativePath: String,
    ) : ImageSource() {

        override val nullableFile: VirtualFile = file

        /**
         * The file's modification stamp is added as the revision, so editing the image changes the
         * preview URL.
         */
        override fun toPreviewPath(product: ProductProfile): String {
            return product.createPreviewUrl(relativePath)
                .withRevision(file.modificationStamp.toString())
                .toAbsoluteUrlString()
        }

        /**
         * Only the file name is appended to the images root, so subfolders in relativePath do not
         * appear in the production path.
         */
        override fun toProductionPath(product: ProductProfile): String {
            return product.imagesRootPath().ensureEndsWith("/") + file.name
        }

        /**
         * Reads the size from the IDE image index first and reads the file only when the index has
         * no entry.
         */
        fun getDimensions(solution: HelpSolution): ImageUtils.ImageDimensions {
            val imageInfo = ImageInfoIndex.getInfo(file, solution.ideaProject)
            if (imageInfo != null) {
                return ImageUtils.ImageDimensions(imageInfo.width, imageInfo.height)
            }

            return ImageUtils.getDimensions(file, solution)
        }
    }

    class ExternalImage(val href: String?) : ImageSource() {
        override val nullableFile: VirtualFile? = null

        /**
         * A null href yields an empty string for both preview and production.
         */
        override fun toPreviewPath(product: ProductProfile) = href.orEmpty()
        override fun toProductionPath(product: ProductProfile) = toPreviewPath(product)
    }

    companion object {
        @JvmStatic
        fun fromPreviewUrl(project: Project, root: VirtualFile, previewUrl: PreviewUrl): ImageFromSolution? {
            val relativePath = PathUtil.toSystemIndependentName(previewUrl.path)
            // A blank path can't name a file, so it returns null before any lookup.
            if (relativePath.isBlank()) return null

            val file = root.findFileByRelativePath(relativePath)

            // Directories and missing paths both give null.
            return if (file != null && file.isFile) {
                ImageFromSolution(project, file, relativePath)
            } else {
                null
            }
        }
    }

    /**
     * Every branch throws an IllegalStateException that names the subclass, so this method never
     * returns.
     */
    fun exhaustedSealedOptions(): RuntimeException {
        return when (this) {
            is ExternalImage -> throw IllegalStateException("ExternalImage not checked")
            is ImageFromSolution -> throw IllegalStateException("ImageFromSolution not checked")
        }
    }

}
