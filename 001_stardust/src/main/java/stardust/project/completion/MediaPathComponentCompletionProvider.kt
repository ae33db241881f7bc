/*
 * Provides path completion for media references in topic files by rebuilding the path typed before
 * the caret, splitting it at the last slash and offering the entries that can follow. With a
 * slash, the directory part is resolved and only its parent and children are offered. Without one,
 * it offers special root prefixes, designated-folder files from the subclass and the topic
 * folder's own entries. Every candidate is a MediaPathComponent whose weight drives
 * MediaPathComponentWeigher, and directory entries reopen the popup after insertion so a path can
 * be completed one segment at a time.
 */
package stardust.project.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.intellij.util.PlatformIcons
import com.intellij.util.ProcessingContext
import com.intellij.writerside.navigation.usages.FileNameEncoder
import com.intellij.writerside.util.skipWhitespaceAndInlineMath

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import javax.swing.Icon

import org.intellij.plugins.markdown.lang.MarkdownTokenTypes
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownInlineLink
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkText
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import org.jetbrains.annotations.Nls

import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.completion.markdown.type
import stardust.util.resolveWritersidePrefixedPath

/**
 * Base class for completion providers that suggest media path components.
 */
abstract class MediaPathComponentCompletionProvider : CompletionProvider<CompletionParameters>() {

    /**
     * Extended completion invocations get nothing here, and the early return comes before the
     * editor flag is set. Every path that gets past the module lookup ends in result.stopHere().
     */
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        if (parameters.isExtendedCompletion) return
        parameters.editor.putUserData(AutoPopupController.ALLOW_AUTO_POPUP_FOR_SLASHES_IN_PATHS, true)

        val original = parameters.originalPosition ?: return
        // Keeps only the part of the original element before the caret. For example, an element
        // starting at offset 10 with the caret at 14 gives length 4, so "img/pic.png" becomes
        // "img/".
        val originalTextLength = parameters.offset - parameters.position.textRange.startOffset
        // coerceAtMost keeps substring in range when the original element is shorter than the
        // computed length.
        val originalText = original.text.substring(0, original.text.length.coerceAtMost(originalTextLength))

        val project = parameters.originalFile.project

        val solution = HelpSolution.getInstance(project)
        // Files outside any help module get no completion.
        val module = solution.getModuleForFile(parameters.originalFile) ?: return
        val topicFolder = parameters.originalFile.virtualFile?.parent
        val projectDir = solution.root

        val extendedCompletionAdvertisement = getExtendedCompletionAdvertisementMessage()

        // Determine difference between whats edited and actually hidden by completion caused by markdown plugin
        val parentElement = original.parent
        // The link may be the direct parent or the grandparent of the element under the caret.
        val parentInlineLink = parentElement?.let { it as? MarkdownInlineLink ?: it.parent as? MarkdownInlineLink }
        // Recovers path text that the Markdown structure places in sibling elements before the
        // original element, so the path can be rebuilt in full.
        val completionDifference = when {
            parentInlineLink != null -> {
                val originalOffset = original.textOffset
                // Joins the text of the link's non-text children that start before the element
                // under the caret, in child order.
                parentInlineLink.children
                    .filter { it !is MarkdownLinkText }
                    .filter { it.textOffset < originalOffset }
                    .joinToString(separator = "") { it.text }
            }
            parentElement is MarkdownParagraph -> {
                // Only a double quote found by skipping whitespace and inline math counts as the
                // start of a quoted path; anything else adds no text.
                val startNode = original.skipWhitespaceAndInlineMath(false)
                    ?.takeIf { it.type() == MarkdownTokenTypes.DOUBLE_QUOTE }
                if (startNode != null) {
                    val startOffset = startNode.textRangeInParent.endOffset
                    val endOffset = original.textRangeInParent.startOffset
                    // Takes the paragraph text between the end of the quote and the start of the
                    // element, falling back to an empty string.
                    TextRange(startOffset, endOffset).substring(parentElement.text) ?: ""
                } else {
                    ""
                }
            }
            else -> ""
        }
        // For example, a difference of "images/" and original text "pi" give "images/pi".
        val effectiveText = "$completionDifference$originalText"

        val prefixLastSlash = effectiveText.lastIndexOf("/")

        // "images/sub/pi" splits into base "images/sub" and prefix "pi"; "/pi" gives an empty base
        // path.
        if (prefixLastSlash >= 0) {
            val baseDirectoryPath = effectiveText.substring(0, prefixLastSlash)
            val actualPrefix = effectiveText.substring(prefixLastSlash + 1)
            val actualResult = result.withPrefixMatcher(actualPrefix)

            // When the base path cannot be resolved, nothing is offered, but stopHere still runs.
            val base = resolveWritersidePrefixedPath(projectDir, module.root, topicFolder, baseDirectoryPath)
            base?.let {
                val matcher = actualResult.prefixMatcher
                // Ordering comes only from component weights, starting from an empty sorter.
                val sorter = CompletionSorter.emptySorter().weigh(MediaPathComponentWeigher)
                val elements = mutableListOf<LookupElement>()
                addLocalComponents(elements, projectDir, it, project)

                extendedCompletionAdvertisement?.let { message ->
                    actualResult.addLookupAdvertisement(message)
                }
                actualResult.addWrappedElements(elements, matcher, sorter)
            }
            result.stopHere()
        } else {
            // With no slash, the whole effective text is the prefix the entries are matched
            // against.
            val actualResult = result.withPrefixMatcher(effectiveText)
            val matcher = actualResult.prefixMatcher
            val sorter = CompletionSorter.emptySorter().weigh(MediaPathComponentWeigher)
            val elements = mutableListOf<LookupElement>()

            // Project and module prefix entries are offered only once the user has typed '$'.
            if (effectiveText.startsWith('$'))
                addSpecialPrefixes(elements, projectDir, module.root)

            elements.addDesignatedFolderComponents(module, matcher)
            topicFolder?.let {
                // Topic-folder files get a "./" prefix in their lookup string so they read as
                // relative paths.
                addLocalComponents(elements, projectDir, it, project, prefix = "./")
            }

            extendedCompletionAdvertisement?.let { message ->
                elements.add(createMessageLookupElement(message))
                actualResult.addLookupAdvertisement(message)
            }
            actualResult.addWrappedElements(elements, matcher, sorter)
            result.stopHere()
        }
    }

    /**
     * Each element is wrapped with the given matcher and sorter, and passResult hands the wrap
     * straight to the result set. An element for which wrap returns null is not passed on.
     */
    private fun CompletionResultSet.addWrappedElements(
        elements: List<LookupElement>,
        matcher: PrefixMatcher,
        sorter: CompletionSorter
    ) {
        var count = 0
        for (element in elements) {
            if (matcher.prefixMatches(element))
                count++

            CompletionResult.wrap(element, matcher, sorter)?.let { passResult(it) }
        }
    }

    /**
     * Fills elements with the optional ".." entry, the subdirectories that pass directoryChecker,
     * and the files the subclass accepts.
     */
    private fun addLocalComponents(
        elements: MutableList<LookupElement>,
        projectRoot: VirtualFile,
        baseDirectory: VirtualFile,
        project: Project,
        prefix: String = ""
    ) {
        val parentDirectory = baseDirectory.parent
        // The non-strict check allows ".." up to the project root itself, but never above it.
        if (VfsUtilCore.isAncestor(projectRoot, parentDirectory, false))
            elements.add(MediaPathComponent.ParentDirectory(parentDirectory).createLookupElement())

        for (child in baseDirectory.children) {
            val childElement = if (child.isDirectory) {
                // Only an explicit false skips a directory, so with no checker every subdirectory
                // is offered.
                if (directoryChecker?.containsRequiredFiles(child, project) == false) continue
                MediaPathComponent.ChildDirectory(child)
            } else createChildFileComponent(child, project, prefix) ?: continue

            elements.add(childElement.createLookupElement())
        }
    }

    private fun addSpecialPrefixes(elements: MutableList<LookupElement>, projectRoot: VirtualFile, moduleRoot: VirtualFile) {
        elements.add(MediaPathComponent.ProjectDirectoryPrefix(projectRoot).createLookupElement())
        elements.add(MediaPathComponent.ModuleDirectoryPrefix(moduleRoot).createLookupElement())
    }

    /**
     * Inserting this entry adds an empty string and reopens basic completion, so it stands as a
     * hint in the list.
     */
    private fun createMessageLookupElement(@Nls text: String): LookupElement {
        var builder = LookupElementBuilder
            .create("")
            .withPresentableText(text)

        builder = builder.withInsertHandler(ScheduleAutoPopupInsertHandler.Basic)
        return builder
    }


    /**
     * Decides whether a directory tree holds at least one entry that matches predicate, so
     * directories without usable media can be hidden.
     */
    class DirectoryChecker(val predicate: (VirtualFile, Project) -> Boolean) {

        fun containsRequiredFiles(root: VirtualFile, project: Project): Boolean {
            return if (root.isDirectory) {
                // The predicate is applied to every visited entry, including root and its
                // subdirectories.
                val searcher = FileSearcher(root, project, predicate)
                VfsUtilCore.visitChildrenRecursively(root, searcher)
                searcher.matchingFileFound()
            } else false
        }

        private class FileSearcher(
            private val root: VirtualFile,
            private val project: Project,
            private val predicate: (VirtualFile, Project) -> Boolean
        ) : VirtualFileVisitor<Void>() {
            /**
             * Set to true once, on the first match, and read after the visit ends.
             */
            private val result = Ref(false)

            fun matchingFileFound(): Boolean {
                // A Ref with no value counts as no match.
                return result.get() ?: false
            }

            override fun visitFileEx(file: VirtualFile): Result {
                // Lets a long walk over a large tree stop when completion is cancelled.
                ProgressManager.checkCanceled()

                return if (predicate(file, project)) {
                    result.set(true)
                    // After the first match, skipTo(root) ends the walk, because one hit is
                    // enough.
                    skipTo(root)
                } else CONTINUE
            }
        }
    }

    /**
     * Weights are 1 for designated-folder files, 2 for child files, 3 for "..", 4 for child
     * directories, 5 and 6 for the project and module prefixes, and a constructor value for
     * external files.
     */
    sealed class MediaPathComponent(
        open val file: VirtualFile?,
    ) {
        abstract val weight: Int
        abstract fun createLookupElement(): LookupElement

        /**
         * Represents a direct/immediate, child directory of another [baseDirectory].
         */
        class ChildDirectory(file: VirtualFile) : Directory(file, file.name) {
            override val weight = 4
        }

        /**
         * Represents a direct/immediate, file within another [baseDirectory].
         */
        class ChildFile(
            file: VirtualFile,
            private val typeText: String,
            private val prefix: String = ""
        ) : MediaPathComponent(file) {
            override val weight = 2

            private val fileName = file.name

            /**
             * The lookup string includes the prefix, for example "./pic.png". The encoded form is
             * added as a second lookup string so that typing either spelling matches.
             */
            override fun createLookupElement(): LookupElement {
                val fileNameWithPrefix = "$prefix$fileName"
                return LookupElementBuilder
                    .create(this, fileNameWithPrefix)
                    .withLookupStrings(FileNameEncoder.encodeFileName(fileNameWithPrefix))
                    .withIcon(PlatformIcons.CUSTOM_FILE_ICON)
                    .withTypeText(typeText, true)
            }
        }

        /**
         * Similar to [ChildFile], but not limited to immediate children of [baseDirectory].
         */
        class DesignatedFolderFile(
            override val file: VirtualFile,
            private val typeText: String,
            private val insertHandler: InsertHandler<LookupElement>? = null,
            private val icon: Icon = file.getIconByExtension()
        ) : MediaPathComponent(file) {
            override val weight = 1

            private val fileName = file.name

            /**
             * The insert handler is attached only when one was supplied, so by default plain text
             * insertion applies.
             */
            override fun createLookupElement(): LookupElement {
                var builder = LookupElementBuilder
                    .create(this, fileName)
                    .withLookupStrings(FileNameEncoder.encodeFileName(fileName))
                    .withIcon(icon)
                    .withTypeText(typeText, true)

                if (insertHandler != null)
                    builder = builder.withInsertHandler(insertHandler)

                return builder
            }
        }

        /**
         * Stands for a file that does not exist yet; its content comes from stream providers and
         * is written only when the user picks the entry.
         */
        class ExternalFile(
            val fileName: String,
            override val weight: Int,
            private val fileNameToInputStreamProvider: Map<String, () -> InputStream?>,
            private val project: Project,
            private val virtualFileToSaveFileTo: VirtualFile?,
            private val typeText: String = "",
            private val icon: Icon? = null,
        ) : MediaPathComponent(null) {
            /**
             * Writes every provided stream into virtualFileToSaveFileTo and then replaces the
             * typed text with fileName. If the target is not a directory, nothing is written and
             * the text stays as it is.
             */
            private val insertHandler = InsertHandler<LookupElement> { ctx, _ ->
                var target: File? = null
                try {
                    val baseDirectory = virtualFileToSaveFileTo
                    if (baseDirectory?.isDirectory != true) return@InsertHandler

                    for ((innerFileName, retrieveInputStream) in fileNameToInputStreamProvider) {
                        // An existing child with the same name is reused and overwritten.
                        target =
                            VfsUtilCore.virtualToIoFile(baseDirectory.findOrCreateChildData(project, innerFileName))

                        FileOutputStream(target).use { outputStream ->
                            retrieveInputStream()?.use { inputStream ->
                                inputStream.copyTo(outputStream, 1024)
                            } ?: target?.delete()
                        }
                    }

                } catch (e: Exception) {
                    // After an error, only the most recent target is deleted and the document text
                    // is left unchanged.
                    thisLogger().warn(e)
                    target?.delete()
                    return@InsertHandler
                }
                val end = ctx.tailOffset
                // Replacement starts at the start of the token at startOffset, so a partly typed
                // name is replaced whole, up to tailOffset.
                val start = ctx.file.findElementAt(ctx.startOffset)?.textOffset ?: ctx.startOffset
                ctx.document.replaceString(start, end, fileName)
            }

            override fun createLookupElement(): LookupElement {
                var builder = LookupElementBuilder
                    .create(this, fileName)

                // With no explicit icon, the icon is chosen from the file name's extension.
                builder = builder.withIcon(icon ?: getIconByExtension(fileName))
                    .withTypeText(typeText, true)
                    .withInsertHandler(insertHandler)

                return builder
            }
        }

        abstract class Directory(file: VirtualFile, private val name: String) : MediaPathComponent(file) {
            /**
             * Inserts the name with a trailing slash and reopens the popup, so completion
             * continues in the chosen directory.
             */
            override fun createLookupElement(): LookupElement {
                val nameWithSlash = "$name/"
                return LookupElementBuilder
                    .create(this, nameWithSlash)
                    .withLookupStrings(FileNameEncoder.encodeFileName(nameWithSlash))
                    .withIcon(PlatformIcons.FOLDER_ICON)
                    .withInsertHandler(ScheduleAutoPopupInsertHandler.Basic)
            }
        }

        class ParentDirectory(file: VirtualFile) : Directory(file, "..") {
            override val weight = 3
        }

        /**
         * Inserts the literal "$PROJECT_DIR$/" prefix pointing at the project root.
         */
        class ProjectDirectoryPrefix(projectRoot: VirtualFile) : Directory(projectRoot, "\$PROJECT_DIR\$") {
            override val weight = 5
        }

        class ModuleDirectoryPrefix(moduleRoot: VirtualFile) : Directory(moduleRoot, "\$WRS_MODULE\$") {
            override val weight = 6
        }
    }

    /**
     * Returning null shows no advertisement and no message entry.
     */
    protected abstract fun getExtendedCompletionAdvertisementMessage(): @Nls String?

    protected open val directoryChecker: DirectoryChecker? = null

    /**
     * Adds the subclass's own files to the receiver list. It is called only in the no-slash
     * branch, with the matcher for the whole typed text.
     */
    protected abstract fun MutableList<LookupElement>.addDesignatedFolderComponents(
        module: HelpModule,
        prefixMatcher: PrefixMatcher,
    )

    /**
     * Returning null leaves the file out of the list; prefix must be part of the inserted name.
     */
    protected abstract fun createChildFileComponent(
        file: VirtualFile,
        project: Project,
        prefix: String
    ): MediaPathComponent.ChildFile?

    protected sealed class ScheduleAutoPopupInsertHandler(private val completionType: CompletionType) :
        InsertHandler<LookupElement> {

        data object Basic : ScheduleAutoPopupInsertHandler(CompletionType.BASIC)
        data object Smart : ScheduleAutoPopupInsertHandler(CompletionType.SMART)

        // Leaves the inserted text as it is and only schedules a new popup of the stored
        // completion type.
        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            val autoPopupController = AutoPopupController.getInstance(context.project)
            autoPopupController.scheduleAutoPopup(context.editor, completionType, null)
        }
    }

    /**
     * Entries whose object is not a MediaPathComponent, such as the message entry, get
     * DEFAULT_WEIGHT of 100.
     */
    protected object MediaPathComponentWeigher : LookupElementWeigher("writerside.media.path.component") {
        private val Any.component: MediaPathComponent?
            get() = (this as? MediaPathComponent)

        private const val DEFAULT_WEIGHT = 100
        override fun weigh(element: LookupElement): Int {
            return element.`object`.component?.weight ?: DEFAULT_WEIGHT
        }
    }
}
