/*
 * Offers media-path completions for files anywhere under the solution root, and only on extended
 * completion. addCompletions walks the root recursively and uses getFileInfo and allowProcessing
 * from the subclass to pick files. Each picked file is classified by the module's media origin
 * classifier, and every non-foreign origin becomes a lookup item whose object is its reference
 * text. Items pass through a prefix matcher that drops purely relative prefixes and are ordered by
 * a path weigher. Finally the original result set is stopped, so later contributors add nothing.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.util.ProcessingContext
import stardust.project.HelpSolution
import stardust.util.MediaFileOrigin
import stardust.util.MediaPathLookupElementWeigherBase
import stardust.util.createMediaFileOriginClassifier

abstract class MediaPathFileNameCompletionProvider<T> : CompletionProvider<CompletionParameters>() {

    companion object {
        private val RELATIVE_PATH_CHARS = setOf('.', '/')

        /**
         * Gives a clone with an empty prefix when the typed prefix is only dots and slashes, such
         * as "../" or "./", so every candidate matches. A prefix like "img/a" keeps this matcher,
         * and an empty prefix also passes the all-check and is cloned empty.
         */
        private fun PrefixMatcher.withoutRelativePathPrefix(): PrefixMatcher {
            val prefix = this.prefix
            return if (prefix.all { it in RELATIVE_PATH_CHARS }) {
                cloneWithPrefix("")
            } else {
                this
            }
        }
    }

    /**
     * Type text shown on each item; the default null shows none.
     */
    open fun getTypeText(fileInfo: T): String? = null
    abstract fun allowProcessing(fileInfo: T): Boolean
    /**
     * Called once for each non-directory file before allowProcessing, and its result is the only
     * file data that the filter and the type text receive.
     */
    abstract fun getFileInfo(file: VirtualFile, project: Project): T

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // Plain completion gets nothing here; only an extended invocation starts the full tree
        // walk.
        if (!parameters.isExtendedCompletion) return
        val project = parameters.originalFile.project
        val solution = HelpSolution.getInstance(project)
        // Files outside any help module get no items, and a null topic folder is passed on to the
        // classifier as it is.
        val module = solution.getModuleForFile(parameters.originalFile) ?: return
        val topicFolder = parameters.originalFile.virtualFile?.parent
        val projectRoot = module.solution.root
        val prefixMatcher = result.prefixMatcher.withoutRelativePathPrefix()
        val relevanceSorter = CompletionSorter.emptySorter()
            .weigh(ReferencePathWeigher)
        // Items go through actualResult with the stripped matcher, while stopHere later acts on
        // the original result.
        val actualResult = result.withPrefixMatcher(prefixMatcher)
        val classifier = module.createMediaFileOriginClassifier(
            topicFolder = topicFolder,
            useModulePrefix = false,
            preferRelativePath = true,
        )
        // Symlinks are not followed; returning true from visitFile lets the walk enter every
        // directory.
        VfsUtil.visitChildrenRecursively(projectRoot, object : VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
            override fun visitFile(file: VirtualFile): Boolean {
                // Lets a cancelled completion end the walk at once.
                ProgressManager.checkCanceled()
                if (!file.isDirectory) {
                    val fileInfo = getFileInfo(file, project)
                    if (allowProcessing(fileInfo)) {
                        val origin = classifier.classify(file)
                        // Files the classifier cannot place, or classes as Foreign, are skipped.
                        if (origin != null && origin !is MediaFileOrigin.Foreign) {
                            val path = origin.referenceText
                            // Directory part of the reference: "images/icons/a.png" gives
                            // "images/icons" and the tail " (in images/icons)", while a bare
                            // "a.png" gives "" and no tail.
                            val shortPath = path.substringBeforeLast('/', "")
                            val tailText = if (shortPath.isNotEmpty()) " (in $shortPath)" else ""
                            // The reference text is the lookup object and the file name is the
                            // lookup string, so a typed file name matches whatever folder the file
                            // is in.
                            val lookupElement = LookupElementBuilder.create(origin.referenceText, file.name)
                                .withCaseSensitivity(false)
                                .withTailText(tailText)
                                .withPresentableText(file.name)
                                .withTypeText(getTypeText(fileInfo))
                                .withInsertHandler { context, item ->
                                    val text = item.`object` as? String ?: return@withInsertHandler
                                    // The replacement starts at the start of the PSI element found
                                    // at the start offset, not at the start offset itself. This
                                    // way, text typed earlier in that element, including a
                                    // relative prefix the matcher dropped, is overwritten up to
                                    // the tail offset.
                                    val endOffset = context.tailOffset
                                    val precedingOffset =
                                        context.file.findElementAt(context.startOffset)?.textOffset
                                            ?: context.startOffset
                                    context.document.replaceString(precedingOffset, endOffset, text)
                                }
                            // wrap returns null for items the matcher rejects, and those items are
                            // dropped.
                            val wrapped = CompletionResult.wrap(lookupElement, prefixMatcher, relevanceSorter)
                            wrapped?.let(actualResult::passResult)
                        }
                    }
                }
                return true
            }
        })
        result.stopHere()
    }

    /**
     * Sorts by the reference path stored as each item's lookup object.
     */
    private object ReferencePathWeigher : MediaPathLookupElementWeigherBase("writerside.media.reference.path") {
        override fun extractPath(lookupElement: LookupElement): String? = lookupElement.`object` as? String
    }
}
