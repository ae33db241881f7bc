/*
 * Builds completion items for Markdown attribute blocks: attribute names written as name="" with
 * the caret moved inside the quotes, fixed value sets, code snippet file paths and image paths.
 * Attribute and value items are wrapped with a CompletionPrefixMatcher around the result set's own
 * matcher and the default sorter for the current parameters, then handed to passResult. Snippet
 * paths come from a recursive walk of the module's snippets folder, while image paths are gathered
 * by addLookupElementsForImages under the solution root.
 */
package stardust.project.completion.markdown

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiUtilCore
import java.io.File
import java.nio.file.Path
import stardust.project.HelpSolution
import stardust.project.completion.CompletionPrefixMatcher
import stardust.ui.icons.StardustIcons
import stardust.util.MediaPathLookupStringWeigher
import stardust.util.addLookupElementsForImages
import stardust.util.createMediaFileOriginClassifier

/**
 * Same text as the dummy identifier IntelliJ inserts at the caret while computing completion.
 */
const val COMPLETION_MARKER: String = "IntellijIdeaRulezzz"
private const val START_ATTRIBUTE_BLOCK: String = "{"
private const val END_ATTRIBUTE_BLOCK: String = "}"

/**
 * Delegates to PsiUtilCore, which gives null for a null node.
 */
fun PsiElement.type(): IElementType? = PsiUtilCore.getElementType(this)

/**
 * Builds the item for one attribute name, where the receiver is the name, such as "src"; returns
 * null when CompletionResult.wrap finds that the matcher rejects the item, so callers must
 * null-check.
 */
fun String.createAttributeCompletionResult(
        parameters: CompletionParameters,
        matcher: PrefixMatcher
): CompletionResult? {
    return CompletionResult.wrap(
            // The insert handler puts the caret inside the quotes after writing the attribute with an empty string:
            // `src=""`                 ->              `src="|"`
            // `include-symbol=""`      ->              `include-symbol="|"`
            LookupElementBuilder.create("${this}=\"\"")
                    .withIcon(StardustIcons.Lang)
                    .withPresentableText(this)
                    .withInsertHandler(createAttributeInsertHandler()),
            matcher,
            CompletionSorter.defaultSorter(parameters, matcher)
    )
}

/**
 * Plain value item with no icon or insert handler; the lookup string is the value itself, such as
 * "true".
 */
fun String.createDefaultValueCompletionResult(
        parameters: CompletionParameters,
        matcher: PrefixMatcher
): CompletionResult? {
    return CompletionResult.wrap(
            LookupElementBuilder.create(this)
            ,
            matcher,
            CompletionSorter.defaultSorter(parameters, matcher)
    )
}

/**
 * Each value is wrapped on its own, so values that do not match the typed prefix are dropped
 * through the null result instead of reaching passResult.
 */
fun CompletionResultSet.fillDefaultCompletionResults(
        parameters: CompletionParameters,
        values: Set<String>
) {
    values.forEach { value ->
        value.createDefaultValueCompletionResult(parameters, CompletionPrefixMatcher(prefixMatcher))
                ?.let { passResult(it) }
    }
}

/**
 * Assumes the caret sits right after the closing quote, so stepping back one offset puts it
 * between the quotes: with src="" ending at offset 10, the caret moves to 9. The popup is then
 * scheduled so that value completion opens without a second keystroke.
 */
fun createAttributeInsertHandler(): InsertHandler<LookupElement> {
    return InsertHandler { insertionContext, _ ->
        val lPosition = insertionContext.editor.caretModel.offset - 1
        insertionContext.editor.caretModel.moveToOffset(lPosition)

        val lPopupController = AutoPopupController.getInstance(insertionContext.project)
        lPopupController.scheduleAutoPopup(insertionContext.editor)
    }
}

/**
 * Path iterates its name elements, so a/b/Foo.kt gives {"a", "b", "Foo.kt"}, letting a typed
 * directory segment match the item as well as the file name.
 */
fun getLookupStrings(path: Path): Set<String> {
    return path.map { it.toString() }.toSet()
}

/**
 * The lookup string is only the file name, and the insert handler adds the parent directories in
 * front of it at the start offset, with separators turned into '/'. For a\b\Foo.kt this produces
 * a/b/Foo.kt, while a file at the snippets root gets nothing in front. The full relative path is
 * shown as grayed type text.
 */
fun createFileSrcLookupElement(file: VirtualFile, relativePath: Path): LookupElement {
    return LookupElementBuilder.create(file.name)
            .withTypeText(relativePath.toString(), true)
            .withIcon(AllIcons.FileTypes.Text)
            .withInsertHandler { insertionContext, _ ->
                insertionContext.document.insertString(
                        insertionContext.startOffset,
                        relativePath.parent?.let { "${it.toString().replace(File.separatorChar, '/')}/" } ?: "")
            }
            .withLookupStrings(getLookupStrings(relativePath))
}

fun CompletionResultSet.fillCodeSrcVariants(
        parameters: CompletionParameters
) {
    // No items are added when the position has no module or the module has no snippets folder.
    val module = HelpSolution.moduleForPsiElement(parameters.position) ?: return
    val snippets = module.snippetsFolder ?: return
    val snippetsPath: Path = Path.of(snippets.path)
    val psiPosition = parameters.position
    val manager = psiPosition.manager
    val matcher = CompletionPrefixMatcher(this.prefixMatcher)
    val sorter = CompletionSorter.defaultSorter(parameters, matcher)

    VfsUtilCore.visitChildrenRecursively(snippets, object : VirtualFileVisitor<VirtualFile>() {
        override fun visitFile(file: VirtualFile): Boolean {
            // Every branch returns true, so the walk descends into every directory and never stops
            // early.
            return if (!file.isDirectory) {
                // To filter out non-supported by plugin files we use their PSI representation
                val fileIsSupportedByPlugin = manager.findFile(file) != null
                if (fileIsSupportedByPlugin) {
                    val relativePath = snippetsPath.relativize(Path.of(file.path))
                    CompletionResult.wrap(
                            createFileSrcLookupElement(file, relativePath),
                            matcher,
                            sorter)?.let { passResult(it) }
                }
                true
            } else {
                true
            }
        }
    })
}

fun CompletionResultSet.fillImageSrcVariants(parameters: CompletionParameters) {
    val project = parameters.originalFile.project
    val solution = HelpSolution.getInstance(project)
    val module = solution.getModuleForFile(parameters.originalFile) ?: return
    val topicFolder = parameters.originalFile.virtualFile?.parent
    val projectRoot = module.solution.root

    val prefixMatcher: PrefixMatcher = this.prefixMatcher
    // Uses an empty sorter with only the media path weigher, so image items are ordered by that
    // weigher alone instead of by the default sorter.
    val lookupStringWeigher = CompletionSorter.emptySorter()
            .weigh(MediaPathLookupStringWeigher)

    val classifier = module.createMediaFileOriginClassifier(
        topicFolder,
        false,
        true
    )
    // The lambda builds each item from childText and shows text as its type text.
    addLookupElementsForImages(
            projectRoot,
            project,
            classifier,
            prefixMatcher,
            lookupStringWeigher
    ) {_, childText, text -> LookupElementBuilder.create(childText).withTypeText(text) }
}
