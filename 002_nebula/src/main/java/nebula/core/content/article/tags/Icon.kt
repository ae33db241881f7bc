/*
 * Resolves an icon tag's source, dark-theme source, size and text attributes into values used when
 * the tag is rendered, with each value computed lazily on first read. The light source is found
 * either by bare file name in the module's designated icon folders or by a path relative to the
 * element. The dark source is tried only after the light one resolves. Size comes from explicit
 * width/height overrides, or from the resolved image scaled by whichever override is present.
 * Resolution failures become problems reported on the element, and the affected property is null.
 */
package nebula.core.content.article.tags

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.openapi.vfs.isFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PathUtil
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import nebula.core.compiler.ProblemId
import nebula.core.compiler.ProblemId.VisualAid.VIS001
import nebula.core.compiler.ProblemId.VisualAid.VIS011
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.problems.MayBeProblem
import nebula.core.project.HelpModule
import nebula.util.ImageName
import nebula.util.ImageUtils

class Icon private constructor(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement), FlexiblyDisplayed, VisualAid {
    /**
     * A blank attribute is treated as absent, so it never reaches path resolution.
     */
    private val src by lazy { getProperty(ATTR_SRC)?.takeIf { it.isNotBlank() } }
    private val darkSrc by lazy { getProperty(ATTR_DARK_SRC)?.takeIf { it.isNotBlank() } }

    val iconSource: ImageSource? by lazy {
        getIconSource(src)
    }

    /**
     * Null unless the light icon resolved. An explicit dark-src is looked up and reported as
     * VIS001 when missing. Otherwise a name derived from src through ImageName.dark() is tried,
     * and a miss is reported as VIS011.
     */
    val darkIconSource: ImageSource? by lazy {
        if (src != null && iconSource != null) {
            val (absoluteSource, problemId) = darkSrc?.let { it to VIS001 }
                ?: (addDarkPostfix(src) to VIS011)
            getIconSource(absoluteSource, problemId)
        } else {
            null
        }
    }

    /**
     * Null when an override is missing and the icon did not resolve to a solution file, because
     * only that kind of source can report real dimensions.
     */
    private val dimensions by lazy {
        val width = parseWidthOverride()
        val height = parseHeightOverride()

        if (width != null && height != null) {
            // if both width and height are set explicitly - no need to read image dimensions
            ImageUtils.ImageDimensions(width, height)
        } else {
            val imageSource = iconSource
            if (imageSource is ImageSource.ImageFromSolution) {
                val imageDimensions = imageSource.getDimensions(owner.helpSolution)
                // Width wins when only one override is set, so a height-only override reaches the
                // height branch.
                if (width != null) {
                    imageDimensions.scaleByWidth(width)
                } else if (height != null) {
                    imageDimensions.scaleByHeight(height)
                } else {
                    imageDimensions
                }
            } else {
                null
            }
        }
    }

    val width: Int? by lazy {
        dimensions?.width
    }

    val height: Int? by lazy {
        dimensions?.height
    }

    val alt: String? by lazy {
        getProperty(ATTR_ALT)?.takeIf { it.isNotBlank() }
    }

    val iconTitle: String? by lazy {
        // Falls back to alt, so a blank or missing title still gives a tooltip when alt is set.
        getProperty("title")?.takeIf { it.isNotBlank() } ?: alt
    }

    override fun isInlineElement(): Boolean = true

    override fun accept(visitor: ModelVisitor) {
        visitor.visitIcon(this)
    }

    /**
     * A resolved external image is cast away to null, so only files inside the solution count as
     * icon sources. Failures are passed to addError instead of being thrown.
     */
    private fun getIconSource(src: String?, onNotFoundProblemId: ProblemId = VIS001): ImageSource? {
        if (src == null) return null
        return resolveIconSource(this, src) {
            RuntimeProblem.fromTemplate(onNotFoundProblemId, this, src)
        }.unwrapErrors(this::addError) as? ImageSource.ImageFromSolution
    }

    private fun addDarkPostfix(src: String?): String? {
        if (src == null) return null
        return ImageName.of(src).dark().toString()
    }

    companion object {
        const val TAG_ICON = "icon"

        const val ATTR_SRC = "src"
        const val ATTR_DARK_SRC = "dark-src"
        const val ATTR_ALT = "alt"

        @JvmField
        val FACTORY: ModelRootOwner.ElementProvider<XmlTag, Icon> = ModelRootOwner.ElementProvider(::Icon)

        private fun resolveIconSource(
            moduleElement: ModelTagElement,
            src: String,
            onNotFound: () -> RuntimeProblem,
        ): MayBeProblem<ImageSource> {
            return searchIcon(moduleElement, src, onNotFound)
        }

        private const val MAX_NESTED_DEPTH = 16

        private fun searchIcon(
            moduleElement: ModelTagElement,
            src: String,
            onNotFound: () -> RuntimeProblem,
        ): MayBeProblem<ImageSource> {
            // Backslashes become forward slashes first, so "img\\a.png" is treated as a relative
            // path rather than a bare name.
            val safeSrc = PathUtil.toSystemIndependentName(src)
            val module = moduleElement.module

            val icon = when {
                // first look into allowed subfolders
                !safeSrc.isContainsSlash() -> {
                    module.findIconInModule(moduleElement.productKey, safeSrc)
                }
                // otherwise, look by relative path
                else -> {
                    // A path with a slash must resolve to an actual file. A directory at that path
                    // counts as not found.
                    val iconFile = moduleElement.resolveRelativePath(safeSrc)
                    if (iconFile != null && iconFile.isFile) iconFile else null
                }
            }

            return icon?.toImageSource(moduleElement) ?: MayBeProblem.error(onNotFound())
        }

        /**
         * Folders are tried in the order the service returns them, and the first folder containing
         * a match wins.
         */
        fun HelpModule.findIconInModule(productKey: String, safeSrc: String): VirtualFile? {
            val ideaProject = ideaProject

            return DesignatedFolderService.getInstance(ideaProject)
                .getDesignatedFolders(DesignatedFolderKind.ICON_FILES, getName(), productKey)
                .firstNotNullOfOrNull {
                    findIconVirtualFile(it, safeSrc)
                }
        }

        private fun findIconVirtualFile(folder: VirtualFile, name: String): VirtualFile? {
            var iconFile: VirtualFile? = null
            // The walk descends into every directory and skips non-matching files. The first file
            // whose name equals the search name is kept.
            VfsUtil.visitChildrenRecursively(folder, object : VirtualFileVisitor<Void?>() {
                override fun visitFileEx(file: VirtualFile): Result {
                    return when {
                        file.isFile && file.name == name -> {
                            iconFile = file
                            // stop the walk once the icon is found
                            skipTo(folder)
                        }
                        file.isDirectory -> CONTINUE
                        else -> SKIP_CHILDREN
                    }
                }
            })

            return iconFile
        }
    }
}
