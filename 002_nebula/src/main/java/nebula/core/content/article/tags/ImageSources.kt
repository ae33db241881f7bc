package nebula.core.content.article.tags

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import java.net.URI
import nebula.core.compiler.BuildDataKeys
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.searchInOriginsWithOrigin
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelTagElement
import nebula.core.problems.MayBeProblem
import nebula.core.project.HelpSolution
import nebula.core.util.PreviewUrl
import nebula.util.Utils
import org.intellij.images.fileTypes.ImageFileTypeManager

/**
 * Model macro for the help module root.
 */
const val WRS_MODULE_MACRO: String = "\$WRS_MODULE\$"

/**
 * Model macro for the solution root.
 */
const val PROJECT_DIR_MACRO: String = "\$PROJECT_DIR\$"
private const val SEGMENT_MACRO_WRS_MODULE = "$WRS_MODULE_MACRO/"
private const val SEGMENT_MACRO_PROJECT_DIR = "$PROJECT_DIR_MACRO/"

/**
 * "a/b.png" becomes the segments ["a", "b.png"].
 */
internal fun ProductProfile.createPreviewUrl(relativePath: String): PreviewUrl =
  PreviewUrl(
    solutionName = solution.name,
    segments = relativePath.split("/").toList()
  )

/**
 * Build relative path from the solution root to [file]. Separated with '/'.
 */
fun HelpSolution.relativePathTo(file: VirtualFile): String? = VfsUtil.getRelativePath(file, root, '/')

fun ProductProfile.imagesRootPath(): String {
  // A non-blank override wins outright; the web publication path and the archive mode are then
  // never checked.
  val pathOverride = getUserData(BuildDataKeys.ContentSettings.IMAGE_PATH_OVERRIDE)?.takeIf(String::isNotBlank)
  if (pathOverride != null) return pathOverride

  val images = helpModule?.descriptor?.imagesWithPublication
  // With no images descriptor or no web path, the root "/" is used.
  val imagesWebPath = images?.webPublicationPath ?: "/"
  if (!isSeparateImageArchive() && images != null) {
    // single archive publication: only the path part of an absolute images URL is used
    val imagesUrl = URI(imagesWebPath)
    if (imagesUrl.isAbsolute || imagesUrl.host != null) {
      // report CNF020 unless it is already reported
      if (errors.none { it.key == ProblemId.Config.CNF020 }) {
        addError(
          RuntimeProblem.fromTemplate(
            ProblemId.Config.CNF020,
            element = images,
            arguments = *arrayOf(imagesWebPath)
          )
        )
      }
    }
    return imagesUrl.path
  }
  return imagesWebPath
}

fun ProductProfile.isSeparateImageArchive(): Boolean {
  return getUserData(BuildDataKeys.DeliveredArtifacts.WITH_SEPARATE_IMAGES_ZIP) == true
}

fun ProductProfile.resourcesRootPath(): String {
  return "resources" // TODO configure
}


/**
 * Resolve image [src]: external sources are wrapped as is,
 * others are searched within current [ModelTagElement.solution].
 */
fun ModelTagElement.resolveImageSource(src: String, onNotFound: () -> RuntimeProblem): MayBeProblem<ImageSource> {
  return when {
    Utils.isExternalSource(src) -> wrapExternalSource(src)
    else -> searchImageFromSolution(src, onNotFound)
  }
}


fun ModelTagElement.resolveImageSource(
  src: String,
  problemId: ProblemId
): MayBeProblem<ImageSource> {
  return resolveImageSource(src) {
    RuntimeProblem.fromTemplate(
      templateId = problemId,
      element = this,
      arguments = *arrayOf(src)
    )
  }
}

fun String.isContainsSlash() = this.contains("/")

/**
 * Search image by [src] referenced from current [ModelTagElement].
 * A plain file name is searched in the images folders, a path is resolved
 * relative to the current file or to a macro root.
 */
fun ModelTagElement.searchImageFromSolution(src: String, onNotFound: () -> RuntimeProblem): MayBeProblem<ImageSource> {
  // Backslashes become '/', so "img\\a.png" is treated as a path and not as a plain file name.
  val safeSrc = PathUtil.toSystemIndependentName(src)
  if (!safeSrc.isContainsSlash()) {
    // A name with no slash is looked up by file name only in the images folders, never beside the
    // current file.
    return legacyFindImageInImagesFolder(safeSrc, onNotFound)
  }
  // Directories and invalid files count as not found.
  val imageFile = resolveRelativePath(safeSrc)?.takeIf { it.isFile }
  if (imageFile != null) {
    return imageFile.toImageSource(this)
  }

  return MayBeProblem.error(onNotFound())
}

/**
 * Search image by file name [localName] in the images folders of the origins of current tag.
 */
private fun ModelTagElement.legacyFindImageInImagesFolder(localName: String, onNotFound: () -> RuntimeProblem): MayBeProblem<ImageSource> {
  // Only reached from the no-slash branch, so this holds for any src passing through
  // searchImageFromSolution.
  assert(!localName.contains("/")) {"Local name should not contain slash. Local name: $localName"}

  // The first origin that has the image wins, and its origin is dropped.
  val virtualFile = searchInOriginsWithOrigin { it.findImageVirtualFile(localName) }?.first
  if (virtualFile != null) {
    return virtualFile.toImageSource(this)
  }
  return MayBeProblem.error(onNotFound())
}

/**
 * Resolve [VirtualFile] to [ImageSource].
 */
fun VirtualFile.toImageSource(contextTag: ModelTagElement): MayBeProblem<ImageSource> {
    // A file outside the solution root has no relative path, so it yields VIS014 instead of a
    // source.
    return contextTag.solution.relativePathTo(this)?.let { relativePathFromSolution ->
        MayBeProblem.result(ImageSource.ImageFromSolution(contextTag.solution.ideaProject, this, relativePathFromSolution))
    } ?: MayBeProblem.error(
        RuntimeProblem.fromTemplate(
            templateId = ProblemId.VisualAid.VIS014,
            element = contextTag,
            arguments = *arrayOf(path)
        )
    )
}

fun ModelTagElement.resolveRelativePath(path: String): VirtualFile? {
  return resolveRelativePath(
    solution.root,
    owner.helpModule.root,
    owner.containerFile?.parent,
    path
  )
}

fun resolveRelativePath(
  solutionRoot: VirtualFile,
  moduleRoot: VirtualFile,
  fileDirectory: VirtualFile?,
  path: String
): VirtualFile? = when {
  // Macros are matched with the trailing slash, so a bare "$PROJECT_DIR$" falls through to the
  // relative case.
  path.startsWith(SEGMENT_MACRO_PROJECT_DIR) -> {
    solutionRoot.findFileByRelativePath(path.substringAfter(SEGMENT_MACRO_PROJECT_DIR))
  }
  path.startsWith(SEGMENT_MACRO_WRS_MODULE) -> {
    moduleRoot.findFileByRelativePath(path.substringAfter(SEGMENT_MACRO_WRS_MODULE))
  }
  else -> fileDirectory?.findFileByRelativePath(path)
}

private fun wrapExternalSource(href: String): MayBeProblem<ImageSource> =
  MayBeProblem.result(ImageSource.ExternalImage(href))

internal val VirtualFile.isFile: Boolean
  get() = isValid && !isDirectory

val VirtualFile?.isImageFile: Boolean
  get() {
    // A null file is never an image.
    return this?.let { ImageFileTypeManager.getInstance().isImage(this) } ?: false
  }

val VirtualFile?.isVideoFile: Boolean
  get() {
    // A null file has a null extension, which the list is asked about directly.
    return Video.SUPPORTED_VIDEO_EXTENSIONS.contains(this?.extension)
  }
