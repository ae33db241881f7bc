package stardust.util

import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.openapi.vfs.isFile
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PathUtil
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import java.io.File
import java.net.URLDecoder
import kotlin.text.Charsets
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.tags.Icon
import nebula.core.content.article.tags.Video
import nebula.core.content.article.tags.isContainsSlash
import nebula.core.content.article.tags.isImageFile
import nebula.core.content.article.tags.resolveRelativePath
import nebula.core.project.HelpSolution
import org.apache.commons.io.FilenameUtils
import org.intellij.images.index.ImageInfoIndex
import stardust.project.HelpModule
import stardust.project.content.article.model.Article
import stardust.project.model.ModelTagElement

const val DEFAULT_FILENAME_SPACE_REPLACEMENT_STRING: String = "_"

fun VirtualFile.guessMediaType(): MediaType? = if (isVideoFile()) MediaType.VIDEO else if (this.isImageFile) MediaType.IMAGE else null

/**
 * Any path without "/" is looked up by name in the designated folder, and every other path is
 * resolved relative to the file.
 */
fun isFromDesignatedImageFolder(path: String): Boolean = !path.contains("/")

/**
 * Resolves a media path to a corresponding PsiFile. Can handle both the designated image files folder and paths relative to the containing file.
 */
fun HelpModule.resolveMediaPathToPsiFile(containingFile: VirtualFile, path: String): PsiFile? {
    // When 'my file (22).png' is reference, the value which we have here is:
    // 'my%20file%20%2822%29.png'
    // If we pass it into resolve functions, 0 occurrences will be found. So we decode it first
    val path = try {
        // A string that is not valid percent-encoding throws, and then the raw path is used
        // unchanged.
        URLDecoder.decode(path, Charsets.UTF_8) // Reverts '%20' -> ' ', '%28' -> '('
    } catch (e: Exception) {
        path
    }

    if (isFromDesignatedImageFolder(path)) return this.findImage(path)
    return resolveRelativePath(this.solution.root, this.root, containingFile.parent, path)?.let { psiFileFromVirtual(it) }
}

/**
 * Interpolates the path with the model element attached to the source tag, if any, and resolves it.
 */
fun HelpModule.interpolateAndResolveMediaPath(path: String, containingFile: VirtualFile, sourceTag: XmlTag?): PsiFile? {
    val interpolator = sourceTag?.getUserData(ModelTagElement.MODEL_ELEMENT_KEY)
    val interpolatedPath = interpolator?.interpolateString(path) ?: path
    return this.resolveMediaPathToPsiFile(containingFile, interpolatedPath)
}

/**
 * Resolves the path relative to the containing file or in the solution's designated image folder,
 * falling back to the path as a file system location.
 */
fun HelpModule.findPossiblyForeignMediaFile(containingFile: VirtualFile?, path: String): VirtualFile? {
    // When a containing file is given, the designated-folder branch is not tried here because
    // resolveMediaPathToPsiFile already covers it. Any miss falls through to treating the path as
    // a file-system location.
    val resolvedFile = when {
        containingFile != null -> resolveMediaPathToPsiFile(containingFile, path)?.virtualFile
        isFromDesignatedImageFolder(path) -> this.solution.findImage(path)?.virtualFile
        else -> null
    } ?: VfsUtil.findFileByIoFile(File(path), true)

    return resolvedFile
}

/**
 * Given a PsiElement representing an XML Attribute Value, returns the PsiFile it refers to.
 */
fun HelpModule.extractAndResolveMediaPathFromXmlAttributeValue(valueElement: XmlAttributeValue): PsiFile? {
    // XML-specific data extraction
    val currentFile = valueElement.containingFile?.virtualFile ?: return null
    // The nearest enclosing tag holds the model element. The search returns null when the value
    // has no enclosing tag.
    val currentTag = generateSequence(valueElement.parent) { it.parent }.firstNotNullOfOrNull { it as? XmlTag } ?: return null
    val value = valueElement.value

    // Business-specific code
    val article = Article.getInstance(valueElement.containingFile)
    // Interpolation is applied only when the article has a root. Otherwise the raw attribute value
    // is resolved.
    val interpolator = if (article?.root != null) currentTag.getUserData(ModelTagElement.MODEL_ELEMENT_KEY) else null
    val effectiveName = if (interpolator != null) interpolator.interpolateString(value) else value

    // Data retrieval
    return effectiveName?.let { resolveMediaPathToPsiFile(currentFile, it) }
}

/**
 * Unlike the stardust HelpModule overload, this one does not URL-decode the path first.
 */
fun nebula.core.project.HelpModule.resolveMediaPathToPsiFile(containingFile: VirtualFile, path: String): PsiFile? {
    if (isFromDesignatedImageFolder(path)) {
        return this.findImage(path)
    }

    return resolveRelativePath(solution.root, this.root, containingFile.parent, path)?.let { psiFileFromVirtual(it) }
}

/**
 * Returns null for an empty path. A match must lie inside the solution root, so a prefixed path
 * that walks outside it through ".." is rejected rather than resolved.
 */
fun resolveWritersidePrefixedPath(solutionRoot: VirtualFile, moduleRoot: VirtualFile, topicRoot: VirtualFile?, path: String): VirtualFile? {
    if (path.isEmpty()) {
        return null
    }
    // In case it's possible to do so safely, resolve to a file that's contained within the solution.
    return (
        resolvePrefixedPathToFileOrDirectory("\$PROJECT_DIR\$", solutionRoot, path)
            ?: resolvePrefixedPathToFileOrDirectory("\$WRS_MODULE\$", moduleRoot, path)
            ?: topicRoot?.let { resolvePrefixedPathToFileOrDirectory("", topicRoot, path) }
        )
        ?.takeIf { VfsUtilCore.isAncestor(solutionRoot, it, false) }
}

/**
 * An empty prefix matches every path, which is why the topic-relative attempt is tried last.
 * "$WRS_MODULE$/img/a.png" gives "img/a.png" under baseDirectory, and the bare prefix gives
 * baseDirectory itself.
 */
fun resolvePrefixedPathToFileOrDirectory(basePrefix: String, baseDirectory: VirtualFile, path: String): VirtualFile? {
    if (!path.startsWith(basePrefix)) return null
    val relativePath = path.substringAfter(basePrefix, "").removePrefix("/")
    if (relativePath.isEmpty()) return baseDirectory
    return baseDirectory.findFileByRelativePath(relativePath)
}

fun VirtualFile.isVideoFile(): Boolean = !isDirectory && Video.SUPPORTED_VIDEO_EXTENSIONS.contains(FilenameUtils.getExtension(name))

/**
 * Backslashes are normalised first, so "a\\b.svg" counts as a relative path and not as a bare icon
 * name.
 */
fun resolveIconPathToVirtualFile(helpSolution: HelpSolution, helpModule: nebula.core.project.HelpModule, path: String, relativeToDirectory: VirtualFile?): VirtualFile? {
    val safeSrc = PathUtil.toSystemIndependentName(path)
    return if (!safeSrc.isContainsSlash()) {
        findIconInDesignatedFolders(helpSolution, helpModule, safeSrc)
    } else {
        findIconByRelativePath(helpSolution, helpModule, safeSrc, relativeToDirectory)
    }
}

/**
 * Single path element, looked up in the module's designated icon locations for the current product.
 */
fun findIconInDesignatedFolders(helpSolution: HelpSolution, helpModule: nebula.core.project.HelpModule, safeSrc: String): VirtualFile? {
    // Without a current product or a product key, a designated-folder icon cannot be found, so the
    // result is null.
    val currentProduct: ProductProfile = helpSolution.getCurrentProduct() ?: return null
    val productKey: String = currentProduct.getProductKey() ?: return null
    // Directories that match the name are rejected.
    return with(Icon) { helpModule.findIconInModule(productKey, safeSrc) }?.takeIf { it.isFile }
}

/**
 * Path should be interpreted based on the location of other content in the project.
 */
fun findIconByRelativePath(helpSolution: HelpSolution, helpModule: nebula.core.project.HelpModule, relativePath: String, relativeToDirectory: VirtualFile?): VirtualFile? {
    return resolveRelativePath(helpSolution.root, helpModule.root, relativeToDirectory, relativePath)?.takeIf { it.isFile }
}

@JvmOverloads
fun HelpModule.createMediaFileOriginClassifier(
    topicFolder: VirtualFile? = null,
    useModulePrefix: Boolean = false,
    preferRelativePath: Boolean = true,
    designatedFolderKind: DesignatedFolderKind = DesignatedFolderKind.IMAGE_FILES,
    permitDesignatedFolderFiles: Boolean = true,
): MediaFileOrigin.Classifier =
    MediaFileOrigin.Classifier(this, topicFolder, useModulePrefix, preferRelativePath, designatedFolderKind, permitDesignatedFolderFiles)

/**
 * "$WRS_MODULE$..." selects the module prefix, and "$PROJECT_DIR$..." keeps absolute-style
 * references. Any other path prefers a relative reference.
 */
fun HelpModule.configureMediaFileOriginClassifierByExample(
    topicFolder: VirtualFile? = null,
    path: String,
): MediaFileOrigin.Classifier {
    val useModulePrefix = path.startsWith("\$WRS_MODULE\$")
    val preferRelativePath = !useModulePrefix && !path.startsWith("\$PROJECT_DIR\$")
    return createMediaFileOriginClassifier(topicFolder, useModulePrefix, preferRelativePath)
}

/**
 * Will scan the specified root recursively and add up to one lookup element per image file to the result set.
 * Files that can't be classified or are classified as foreign are skipped.
 */
@Suppress("UnstableApiUsage")
fun CompletionResultSet.addLookupElementsForImages(root: VirtualFile,
                               project: Project,
                               classifier: MediaFileOrigin.Classifier,
                               matcher: PrefixMatcher,
                               sorter: CompletionSorter,
                               lookupElementBuilder: (file: VirtualFile, referenceText: String, typeText: String) -> LookupElement) {
    VfsUtil.visitChildrenRecursively(
        root,
        object : VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
            override fun visitFile(file: VirtualFile): Boolean {
                // The whole tree may be large, so cancellation is checked on every visited file to
                // keep completion responsive.
                ProgressManager.checkCanceled()

                if (!file.isDirectory) {
                    // Only files that the image index recognises get a lookup element. Entries are
                    // skipped when classification fails, when the origin is foreign, or when the
                    // matcher rejects them.
                    val info = ImageInfoIndex.getInfo(file, project)
                    if (info != null) {
                        val result = run {
                            val origin = classifier.classify(file) ?: return@run null

                            if (origin is MediaFileOrigin.Foreign) return@run null

                            val typeText = StardustBundle.message("converters.img.from", info.width, info.height)
                            val element = lookupElementBuilder(file, origin.referenceText, typeText)
                            val wrapped = CompletionResult.wrap(element, matcher, sorter) ?: return@run null
                            wrapped
                        }

                        result?.let { this@addLookupElementsForImages.passResult(it) }
                    }
                }
                // Always returning true makes the visitor descend into every subdirectory.
                return true
            }
        })
}
