package nebula.core.config.product

import com.intellij.openapi.vfs.VirtualFile
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.buildprofiles.BuildProfiles
import nebula.core.content.article.tags.ImageSource
import nebula.core.content.article.tags.resolveImageSource
import nebula.core.model.ModelTagElement
import nebula.core.model.interpolateRecursivelyNoCaps
import nebula.core.problems.MayBeProblem
import nebula.util.ImageUtils
import nebula.util.Utils
import org.intellij.images.fileTypes.ImageFileTypeManager
import java.text.MessageFormat

/**
 * Resolves the image named by the given property for the given product
 * and checks that it is a supported image.
 *
 * @return `null` if there is no root, no such property or the property is blank
 */
internal fun BuildProfiles.getImageSourceFor(propertyName : String, productId : String): MayBeProblem<ImageSource>? {
    val root = root ?: return null
    val element = getProperty(productId, propertyName) ?: return null
    // Property references are expanded before trimming, so a value that expands to blank text
    // counts as unset.
    val path = element.interpolateRecursivelyNoCaps().trim()
    if (path.isNotBlank()) {
        val image = resolveImageWithProblems(root, path, element)
        // Support is checked only after resolution, so an unresolved path reports VIS001 alone.
        return image.applyCheck {
            checkIsSupported(it, element)
        }
    } else {
        return null
    }
}

private fun resolveImageWithProblems(root: ModelTagElement, path: String, element: ModelTagElement): MayBeProblem<ImageSource> {
    return root.resolveImageSource(path) { problem(ProblemId.VisualAid.VIS001, path, element) }
}

/**
 * Resolves the comma-separated images named by the given property for the given product.
 * Images from the first one with errors on are skipped, but all errors are reported.
 *
 * @return `null` if there is no root, no such property or the property is blank
 */
internal fun BuildProfiles.getManyImageSourceFor(propertyName : String, productId : String): MayBeProblem<List<ImageSource>>? {
    val root = root ?: return null
    val element = getProperty(productId, propertyName) ?: return null
    val path = element.interpolateRecursivelyNoCaps().trim()
    if (path.isNotBlank()) {
        // For example, "a.png, ,b.ico" resolves two images; blank entries between commas are
        // dropped.
        val manyImages = path.split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .map {
                resolveImageWithProblems(root, it, element).applyCheck {
                    checkIsSupportedForIcon(it, element)
                }
            }
        // Stops at the first entry with errors, so with three images where the second fails, only
        // the first is returned, while errors from all three are still reported.
        val validImages = manyImages.takeWhile { it.errors.isEmpty() }
        return MayBeProblem.result(
            validImages.mapNotNull { it.result }.toList(),
            manyImages.flatMap { it.errors }
        )
    } else {
        return null
    }
}

private fun problem(problemId: ProblemId, badValue: String, element: ModelTagElement): RuntimeProblem {
    return RuntimeProblem.fromTemplate(problemId, element, *arrayOf(badValue))
}

/**
 * Checks if the height to width ratio of the image is valid.
 * @return VIS003 if the ratio is not valid, `null` otherwise or for external images.
 */
internal fun ImageSource.checkRatio(): RuntimeProblem? {
    // External images have no local file to measure, so they are never checked.
    if (this is ImageSource.ImageFromSolution) return this.checkRatio()
    return null
}

internal fun ImageSource.ImageFromSolution.checkRatio(): RuntimeProblem? {
    val dimensions = ImageUtils.getDimensions(file, project)
    // The ratio is height over width: a 100x400 image gives 0.25 and passes, while 100x500 gives
    // 0.2 and fails.
    val ratio = dimensions.height.toDouble() / dimensions.width
    return if (ratio !in Utils.LOGO_MIN_HEIGHT_TO_WIDTH_RATIO..Utils.LOGO_MAX_HEIGHT_TO_WIDTH_RATIO) {
        RuntimeProblem.fromTemplateWithReadyLocation(
            ProblemId.VisualAid.VIS003, file.name, *arrayOf(
                dimensions.height.toString(),
                dimensions.width.toString(),
                MessageFormat.format("{0,number,#.##}", ratio)
            )
        )
    } else null
}

private fun checkIsSupported(source: ImageSource, element: ModelTagElement): RuntimeProblem? {
    val permitted = listOf("png", "svg")
    // External images are accepted without checking their format.
    return when (source) {
        is ImageSource.ExternalImage -> null
        is ImageSource.ImageFromSolution -> {
            if (isSupportedImage(source.file, permitted)) null
            else problem(ProblemId.VisualAid.VIS012, source.file.name, element)
        }
    }
}

private fun checkIsSupportedForIcon(source: ImageSource, element: ModelTagElement): RuntimeProblem? {
    // Icons also accept ico, on top of the formats allowed for single images.
    val permitted = listOf("png", "svg", "ico")
    return when (source) {
        is ImageSource.ExternalImage -> null
        is ImageSource.ImageFromSolution -> {
            if (isSupportedImage(source.file, permitted)) null
            else problem(ProblemId.VisualAid.VIS012, source.file.name, element)
        }
    }
}

private fun isSupportedImage(file: VirtualFile, permitted: List<String>): Boolean {
    // The extension check ignores case, and the file must also be recognised as an image by the
    // image file type manager.
    return permitted.contains(file.getExtension()?.lowercase()) && ImageFileTypeManager.getInstance().isImage(file)
}
