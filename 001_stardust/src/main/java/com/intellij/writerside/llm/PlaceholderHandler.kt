/*
 * Finds spans of a Writerside file to hide behind placeholder keys and swaps those keys into a
 * text and its selected part. At construction it collects code blocks (Markdown fences or
 * code-block XML tags) and included elements. Each include is resolved through the Nebula solution
 * to its declared element, whose text the subclass extracts. Include spans that overlap a code
 * block are dropped, and the list stays fixed for the life of the object. Subclasses supply the
 * text type, how placeholders are built and named, and how a range is replaced in text.
 */
package com.intellij.writerside.llm

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.descendantsOfType
import com.intellij.psi.util.elementType
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import org.intellij.plugins.markdown.lang.MarkdownFileType

/**
 * Abstract class to handle adding placeholder to different data structure.
 * Placeholder is a part of some text.
 */
abstract class PlaceholderHandler<T : CharSequence> (
    psiFile: PsiFile?,
    fileType: FileType,
    adjustedSelectionRange: TextRange?,
    project: Project
) {
    abstract fun getTextFromTagElement(declaredElementById: ModelTagElement): T

    protected abstract fun createPlaceholder(key: TextRange, value: T?): Placeholder<T>

    /**
     * Computed in the base constructor, so the abstract overrides it calls run before any subclass
     * property is initialized and must not rely on one.
     */
    internal val placeholders: List<Placeholder<T>> = generatePlaceholdersList(psiFile, fileType, adjustedSelectionRange, project)

    private fun createPlaceholderForElement(
        elementById: ModelTagElement,
        includeTextRange: TextRange
    ): Placeholder<T>{
        val elementText = getTextFromTagElement(elementById)
        return createPlaceholder(includeTextRange, elementText)
    }

    private fun createIncludePlaceholders(
        psiFile: PsiFile?,
        adjustedSelectionRange: TextRange?,
        project: Project,
        isMarkdown: Boolean
    ): List<Placeholder<T>> {
        if (psiFile == null){
            return emptyList()
        }

        // Markdown and topic files locate includes differently; both paths yield IncludeInfo
        // entries with a source file, an optional module, an element id and the range to cover.
        val includeInfoList = if (isMarkdown) {
            getIncludeInfoListForMarkdown(psiFile, adjustedSelectionRange)
        } else {
            getIncludeInfoListForTopic(psiFile, adjustedSelectionRange)
        }
        return createIncludePlaceholders(includeInfoList, project, psiFile)
    }

    private fun createIncludePlaceholders(
        includeInfoList: List<IncludeInfo>,
        project: Project,
        psiFile: PsiFile
    ): List<Placeholder<T>> {
        // Grouping by source file and module means each referenced article is looked up once per
        // pair.
        val groupBy = includeInfoList.groupBy { it.from to it.module }

        return project.withNebula { nebulaWrapper ->
            val solution = nebulaWrapper.solution
            val moduleForFile = solution.getModuleForFile(psiFile.virtualFile)
            val currentModule = moduleForFile?.name

            groupBy.flatMap { (key, includeInfoList) ->
                val moduleName = key.second ?: currentModule
                val fileName = key.first
                val currentArticle = moduleName?.let { nebulaWrapper.findArticle(it, fileName) }
                // Entries equal to one another are reduced to one, so the same include is not
                // turned into two placeholders.
                getIncludePlaceholdersFromArticle(currentArticle, includeInfoList.distinct())
            }
        }
    }

    private fun getIncludePlaceholdersFromArticle(
        currentArticle: Article?,
        includeInfoList: List<IncludeInfo>
    ): List<Placeholder<T>> {
        if (currentArticle == null) {
            return emptyList()
        }

        val root = currentArticle.root ?: return emptyList()
        return includeInfoList.mapNotNull {
            // Includes whose element id is not declared in the article are skipped without error.
            val declaredElementById = root.getDeclaredElementById(it.elementId)
            declaredElementById?.let { element -> createPlaceholderForElement(element, it.textRange) }
        }
    }

    private fun generatePlaceholdersList(
        psiFile: PsiFile?,
        fileType: FileType,
        adjustedSelectionRange: TextRange?,
        project: Project
    ) : List<Placeholder<T>> {
        val includePlaceholders = createIncludePlaceholders(psiFile, adjustedSelectionRange, project, fileType is MarkdownFileType)
        val fencedCodePlaceholders = createFencedCodePlaceholders(psiFile, fileType is MarkdownFileType)
        // Code blocks take precedence: any include whose range intersects a code block is
        // discarded, because the block's own placeholder already covers that text.
        return fencedCodePlaceholders + includePlaceholders.filter { includePlaceholder ->
            fencedCodePlaceholders.none { fencedPlaceholder ->
                fencedPlaceholder.textRange.intersects(includePlaceholder.textRange)
            }
        }
    }

    private fun createFencedCodePlaceholders(
        psiFile: PsiFile?,
        isMarkdown: Boolean
    ): List<Placeholder<T>> {
        if (psiFile == null) {
            return emptyList()
        }

        if (isMarkdown) {
            return psiFile
                .descendantsOfType<PsiElement>()
                .filter { it.elementType == MarkdownElementTypes.CODE_FENCE }
                .map { createPlaceholder(it.textRange, null) }
                .toList()
        }

        val firstDeeperInRange = psiFile.textRange
        return psiFile.findXmlTagElementsRange(firstDeeperInRange)
            .filter { it.name == "code-block" }
            .map { createPlaceholder(it.textRange, null) }
    }

    internal abstract fun createDescriptionForPrompt(isMarkdown: Boolean): T
    abstract protected fun TextRange.replaceRangeInText(origin: T, replacement: T): T

    /**
     * Note: we expect that placeholders do not intersect or extend beyond each other
     */
    internal fun addPlaceholdersToTextAndSelection(
        pair: Pair<T, T>,
        selectionRange: TextRange
    ): Pair<T, T> {
        // The pair holds a text and its selected sub-text.
        val (text, selectedText) = placeholders
            .sortedBy { it.textRange.startOffset }
            .reversed()
            .fold(pair) { (text, selectedText), placeholder ->
                val textRange = placeholder.textRange

                // Placeholders are applied from the highest start offset down, so each replacement
                // only shifts text after the ranges still to come and their offsets stay valid. A
                // placeholder that crosses a selection edge, e.g. 5..15 against selection 10..20,
                // is left out entirely; one equal to the selection is kept.
                if (textRange != selectionRange
                    && ((textRange.startOffset < selectionRange.startOffset && selectionRange.startOffset < textRange.endOffset)
                            || (textRange.startOffset < selectionRange.endOffset && selectionRange.endOffset < textRange.endOffset)
                            )
                ) {
                    return@fold text to selectedText
                }

                // The full text is indexed with file offsets, so it must be the file text the
                // ranges were taken from.
                val substitutedText = textRange.replaceRangeInText(text, placeholder.name as T)

                val selectedTextSubstituted = if (!selectionRange.contains(textRange)) {
                    selectedText
                } else {
                    // Inside the selection the range is shifted to selection-relative offsets:
                    // with selection 10..20, a placeholder at 12..18 becomes 2..8 in the selected
                    // text; placeholders outside leave the selected text as is.
                    val newTextRange = TextRange(
                        textRange.startOffset - selectionRange.startOffset,
                        textRange.endOffset - selectionRange.startOffset
                    )
                    newTextRange.replaceRangeInText(selectedText, placeholder.name as T)
                }
                substitutedText to selectedTextSubstituted
            }

        return text to selectedText
    }
}
