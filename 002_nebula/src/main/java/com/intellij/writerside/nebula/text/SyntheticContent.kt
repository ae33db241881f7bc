/*
 * Flattens an article's model tree into a synthetic Markdown document so Grazie text checks can
 * run on it, and keeps maps from each synthetic range back to its model element and its original
 * file range. Builder.build first walks the article root with SyntheticContentVisitor, which
 * gathers text and link fragments into paragraphs grouped under chapters. extractText then writes
 * the document title, chapter titles and paragraphs as Markdown headings and blank-line-separated
 * paragraphs, recording both maps as it appends. The text is parsed as a Markdown PSI file,
 * MarkdownTextCollector gathers its TextContent pieces, and each piece is paired with the entries
 * of both maps whose keys overlap its ranges.
 */
package com.intellij.writerside.nebula.text

import com.intellij.grazie.text.TextContent
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.tags.ApiDocBase
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.P
import nebula.core.content.article.tags.Title
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelTextElement
import nebula.core.model.RecursiveModelVisitor
import nebula.util.CapsUtils
import nebula.util.readActionIfNeeded
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class SyntheticContent private constructor(
    val content: List<BoundTextContent>,
    val psiFile: PsiFile,
    val text: String,
) {
    /**
     * Both maps are keyed by ranges in the synthetic text and are limited to entries that overlap
     * content's ranges; elements gives the owning model element, ranges gives the matching range
     * in the original file.
     */
    data class BoundTextContent(
        val content: TextContent,
        val elements: Map<TextRange, ModelBaseXmlElement<*>>,
        val ranges: Map<TextRange, TextRange>,
    )

    class Builder(
        val article: Article,
        val productProfile: ProductProfile,
    ) {
        /**
         * Each TextContent's rangesInFile refers to the synthetic Markdown file, which is why they
         * can be looked up directly in the synthetic-range maps.
         */
        fun build(): SyntheticContent {
            val extractedText = extractText(productProfile)
            val content = extractedText.extractAllContent().map { textContent ->
                BoundTextContent(
                    content = textContent,
                    elements = extractedText.findModelElementsBySyntheticRanges(textContent.rangesInFile),
                    ranges = extractedText.findOriginalRangesBySyntheticRanges(textContent.rangesInFile),
                )
            }
            return SyntheticContent(
                content = content,
                psiFile = extractedText.psiFile,
                text = extractedText.text,
            )
        }

        /**
         * Returns null when the article has no root. finishGeneration must run after the walk,
         * because the visitor adds a chapter to the document only when the next chapter starts;
         * without it the last chapter and its open paragraph would be lost.
         */
        private fun extractSyntheticDocument(productProfile: ProductProfile): SyntheticDocument? {
            val root = article.root ?: return null
            val title = article.getTitleWithDependencies(
                productProfile.id,
                CapsUtils.CapsModifier.ASWRITTEN,
            )
            val document = SyntheticDocument(root, title?.title(), titleRange = root.titleRange)
            val visitor = SyntheticContentVisitor(document)
            root.accept(visitor)
            visitor.finishGeneration()
            return document
        }

        /**
         * currentOffset is kept equal to the length of textBuilder, so every recorded range
         * indexes the final text. For example, a title "Intro" becomes "# Intro" at (0, 7), and
         * the offset then moves to 9 past the two newlines.
         */
        private fun extractText(productProfile: ProductProfile): ExtractedText {
            val elementMapping = mutableMapOf<TextRange, ModelBaseXmlElement<*>>()
            val rangeMapping = mutableMapOf<TextRange, TextRange>()

            val project = article.helpSolution.ideaProject

            val textBuilder = StringBuilder()
            var currentOffset = 0

            // With no synthetic document the text stays empty and an empty Markdown file is still
            // created.
            extractSyntheticDocument(productProfile)?.also { document ->
                val documentTitle = document.title?.let { "# ${it}" }
                if (documentTitle != null) {
                    val documentTitleSyntheticRange = TextRange(currentOffset, currentOffset + documentTitle.length)
                    elementMapping[documentTitleSyntheticRange] = document.container
                    document.titleRange?.also {
                        rangeMapping[documentTitleSyntheticRange] = it
                    }
                    textBuilder.append(documentTitle).append('\n').append('\n')
                    currentOffset += documentTitle.length + 2
                }
                // Chapters created implicitly for text outside any Chapter have no title and emit
                // no heading. A top-level Chapter has level 2, so it becomes "## title" below the
                // document's "#".
                document.chapters.forEach { chapter ->
                    chapter.title?.removeExtraSpaces()?.also { title ->
                        val titleMarker = "#".repeat(chapter.level)
                        val chapterTitle = "$titleMarker $title"

                        val chapterTitleSyntheticRange = TextRange(currentOffset, currentOffset + chapterTitle.length)
                        elementMapping[chapterTitleSyntheticRange] = chapter.container
                        chapter.titleRange?.also {
                            rangeMapping[chapterTitleSyntheticRange] = it
                        }

                        textBuilder.append("$titleMarker $title").append('\n').append('\n')
                        currentOffset += chapterTitle.length + 2
                    }
                    // Paragraphs with no non-empty normalized fragment are skipped, and no offset
                    // moves for them.
                    chapter.paragraphs.forEach { paragraph ->
                        if (paragraph.isNotEmpty) {
                            val paragraphText = StringBuilder()
                            var appendedSpace = false

                            // Fragments are joined with one space when the previous fragment ended
                            // in whitespace or this one starts with it. Each space is counted in
                            // currentOffset before the fragment's range is taken.
                            paragraph.fragments.forEach { fragment ->
                                if (fragment.text.isNotEmpty()) {
                                    if (appendedSpace || fragment.spaceBefore) {
                                        paragraphText.append(' ')
                                        currentOffset++
                                    }
                                    appendedSpace = fragment.spaceAfter
                                    val syntheticRange = TextRange(currentOffset, currentOffset + fragment.text.length)
                                    elementMapping[syntheticRange] = fragment.container
                                    // Fragment mapping keys are relative to the fragment's
                                    // normalized text, so shifting them by currentOffset places
                                    // them in the synthetic text. The values are already file
                                    // offsets.
                                    fragment.rangeMapping.also { fragmentMapping ->
                                        fragmentMapping.forEach { (tempContentRange, originalFileRange) ->
                                            rangeMapping[tempContentRange.shiftRight(currentOffset)] = originalFileRange
                                        }
                                    }
                                    paragraphText.append(fragment.text)
                                    currentOffset += fragment.text.length
                                } else {
                                    // A fragment that normalized to nothing but held whitespace
                                    // still forces a separator before the next non-empty fragment.
                                    if (fragment.originalText.isNotEmpty()) {
                                        appendedSpace = true
                                    }
                                }
                            }

                            val paragraphTextValue = paragraphText.toString()
                            // Only non-empty paragraphs add the blank-line separator, keeping
                            // currentOffset equal to textBuilder's length.
                            if (paragraphTextValue.isNotEmpty()) {
                                textBuilder.append(paragraphTextValue).append('\n').append('\n')
                                currentOffset += 2
                            }
                        }
                    }
                }
            }

            val text = textBuilder.toString()

            // Parsing as Markdown is what turns the "#" prefixes into headings, so
            // MarkdownTextCollector sees titles and paragraphs as separate structures.
            val psiFileFactory = PsiFileFactory.getInstance(project)
            val psiFile = psiFileFactory.createFileFromText(
                "file.md",
                MarkdownLanguage.INSTANCE,
                text
            )

            return ExtractedText(
                text = text,
                psiFile = psiFile,
                elementMapping = elementMapping,
                rangeMapping = rangeMapping,
            )
        }

        /**
         * Result of extractText: the synthetic text, its parsed file, and the two maps keyed by
         * synthetic ranges.
         */
        data class ExtractedText(
            val text: String,
            val psiFile: PsiFile,
            val elementMapping: Map<TextRange, ModelBaseXmlElement<*>>,
            val rangeMapping: Map<TextRange, TextRange>,
        ) {
            /**
             * Collection runs inside readActionIfNeeded because it walks PSI. If psiFile is not a
             * MarkdownFile, the list stays empty.
             */
            fun extractAllContent(): List<TextContent> {
                val list = mutableListOf<TextContent>()

                readActionIfNeeded {
                    psiFile.let {
                        (it as? MarkdownFile)?.accept(MarkdownTextCollector(list))
                    }
                }

                return list
            }

            /**
             * Keeps entries whose non-empty key strictly intersects at least one of the given
             * ranges; ranges that only touch at an end do not count.
             */
            fun findModelElementsBySyntheticRanges(
                ranges: List<TextRange>,
            ): Map<TextRange, ModelBaseXmlElement<*>> {
                return elementMapping.filter {
                    ranges.any { range ->
                        !it.key.isEmpty && it.key.intersectsStrict(range)
                    }
                }
            }

            /**
             * Uses the same overlap rule as findModelElementsBySyntheticRanges, but applied to the
             * synthetic-to-original range map.
             */
            fun findOriginalRangesBySyntheticRanges(
                ranges: List<TextRange>,
            ): Map<TextRange, TextRange> {
                return rangeMapping.filter {
                    ranges.any { range ->
                        !it.key.isEmpty && it.key.intersectsStrict(range)
                    }
                }
            }
        }

        /**
         * range is null when the container has no base element.
         */
        private abstract class SyntheticElement(
            val container: ModelBaseXmlElement<*>,
        ) {
            val range get() = container.baseElement?.textRange
        }

        /**
         * text is the whitespace-normalized form of originalText. The rangeMapping keys are
         * offsets inside text, and its values are file offsets.
         */
        private data class FragmentWithLocations(
            val container: ModelBaseXmlElement<*>,
            val text: String,
            val rangeMapping: Map<TextRange, TextRange>,
            val originalText: String,
            val originalTextLength: Int,
            val spaceBefore: Boolean,
            val spaceAfter: Boolean,
        )

        /**
         * Fragments with empty normalized text are still stored, since their original whitespace
         * affects spacing. notEmpty turns true once any fragment normalizes to non-empty text.
         */
        private class SyntheticParagraph(
            container: ModelBaseXmlElement<*>,
        ) : SyntheticElement(
            container = container,
        ) {
            private val _fragments = mutableListOf<FragmentWithLocations>()

            val fragments: List<FragmentWithLocations> get() = _fragments

            private var notEmpty = false
            val isNotEmpty: Boolean get() = notEmpty

            /**
             * In this code it is read only by toString.
             */
            val text get() = StringBuilder().also { sb -> fragments.forEach { sb.append(it.text) } }.toString().removeExtraSpaces()

            /**
             * Original offsets are counted from the container's start offset, so the mapping
             * assumes the text lines up with the container's range from its start. spaceBefore can
             * only be true when the paragraph already has a fragment.
             */
            fun add(container: ModelBaseXmlElement<*>, text: String) {
                val rangeMapping = mutableMapOf<TextRange, TextRange>()
                val normalizedText = text.normalizeAndUpdateRanges(rangeMapping, container.textRange.startOffset)
                if (normalizedText.isNotEmpty()) {
                    notEmpty = true
                }
                _fragments.add(
                    FragmentWithLocations(
                        container = container,
                        text = normalizedText,
                        rangeMapping = rangeMapping,
                        originalText = text,
                        originalTextLength = text.length,
                        spaceBefore = _fragments.isNotEmpty() && text.startsWithSpace(),
                        spaceAfter = text.endsWithSpace(),
                    )
                )
            }

            override fun toString(): String {
                return "SyntheticParagraph:" + text
            }

            companion object {
                /**
                 * Drops leading whitespace, collapses each whitespace run to one space, and maps
                 * every non-whitespace word's synthetic range to its original range. For "  ab  c"
                 * with base 10, it outputs "ab c" with (0,2)->(12,14) and (3,4)->(16,17).
                 */
                private fun String.normalizeAndUpdateRanges(
                    rangeMapping: MutableMap<TextRange, TextRange>,
                    baseOffset: Int,
                ): String {
                    val inputChars = toCharArray()
                    val outputText = StringBuilder()
                    var i = 0
                    var originalOffset = baseOffset
                    var syntheticOffset = 0
                    var insideTextBlock = false
                    val last = inputChars.size

                    var syntheticTextBlockStartOffset: Int = 0
                    var originalTextBlockStartOffset: Int = 0

                    while (i < last) {
                        val ch = inputChars[i]
                        val isWhiteSpace = ch.isWhitespace()

                        // The first whitespace after a word closes it: the word's mapping is
                        // recorded before the offsets advance past the single output space.
                        if (insideTextBlock) {
                            if (isWhiteSpace) {
                                // Ending a text block
                                insideTextBlock = false
                                outputText.append(' ')

                                val syntheticRange = TextRange(syntheticTextBlockStartOffset, syntheticOffset)
                                val originalRange = TextRange(originalTextBlockStartOffset, originalOffset)
                                rangeMapping[syntheticRange] = originalRange
                            } else {
                                // Inside text block, append character
                                outputText.append(ch)
                            }
                            // The closing space consumes one character on both sides, so the two
                            // offsets advance together here.
                            originalOffset++
                            syntheticOffset++
                        } else {
                            // Not in a text block
                            if (isWhiteSpace) {
                                // Skip whitespace
                                originalOffset++
                            } else {
                                // Starting a new text block
                                insideTextBlock = true
                                originalTextBlockStartOffset = originalOffset
                                syntheticTextBlockStartOffset = syntheticOffset

                                outputText.append(ch)
                                syntheticOffset++
                                originalOffset++
                            }
                        }
                        i++
                    }

                    // If we are still inside a text block at the end, finalize it
                    if (insideTextBlock) {
                        val syntheticRange = TextRange(syntheticTextBlockStartOffset, syntheticOffset)
                        val originalRange = TextRange(originalTextBlockStartOffset, originalOffset)
                        rangeMapping[syntheticRange] = originalRange
                    }

                    val text = outputText.toString()
                    // Only the single trailing space from collapsing is removed; no mapping covers
                    // it, so the ranges stay valid.
                    if (text.endsWith(' ')) {
                        return text.substring(0, text.length - 1)
                    } else {
                        return text
                    }
                }
            }
        }

        /**
         * level is the number of "#" written for the title. The title can be null for implicit
         * chapters.
         */
        private class SyntheticChapter(
            container: ModelBaseXmlElement<*>,
            val level: Int,
            val title: String? = null,
            val titleRange: TextRange? = null,
        ) : SyntheticElement(
            container = container,
        ) {
            private val _paragraphs = mutableListOf<SyntheticParagraph>()

            val paragraphs: List<SyntheticParagraph> get() = _paragraphs

            fun add(paragraph: SyntheticParagraph) {
                _paragraphs.add(paragraph)
            }
        }

        /**
         * Collects chapters in the order they were closed, which matches the order they started.
         */
        private class SyntheticDocument(
            container: ModelBaseXmlElement<*>,
            val title: String? = null,
            val titleRange: TextRange? = null,
        ) : SyntheticElement(
            container = container,
        ) {
            private val _chapters = mutableListOf<SyntheticChapter>()

            val chapters: List<SyntheticChapter> get() = _chapters

            fun add(chapter: SyntheticChapter) {
                _chapters.add(chapter)
            }
        }

        /**
         * Keeps the open chapter and paragraph as state. Content that follows a nested chapter
         * inside its parent stays in the most recently started chapter, so the output is a flat
         * list of chapters.
         */
        private class SyntheticContentVisitor(
            val document: SyntheticDocument,
        ) : RecursiveModelVisitor() {
            private var currentChapterLevel = 1
            private var currentChapter: SyntheticChapter? = null
            private var currentParagraph: SyntheticParagraph? = null

            /**
             * Before switching chapters, the open paragraph is moved into the old chapter and that
             * chapter into the document.
             */
            private fun createChapterAndMakeItCurrent(container: ModelBaseXmlElement<*>, title: String? = null, titleRange: TextRange? = null): SyntheticChapter {
                currentChapter?.also { chapter ->
                    currentParagraph?.also { paragraph ->
                        chapter.add(paragraph)
                        currentParagraph = null
                    }
                    document.add(chapter)
                }
                val chapter = SyntheticChapter(container, level = currentChapterLevel, title = title, titleRange = titleRange, )
                currentChapter = chapter
                return chapter
            }

            /**
             * Only acts while a chapter is open; a current paragraph always has one, because
             * paragraph creation makes a chapter first.
             */
            private fun completeCurrentParagraph() {
                currentChapter?.also { chapter ->
                    currentParagraph?.also { paragraph ->
                        chapter.add(paragraph)
                        currentParagraph = null
                    }
                }
            }

            /**
             * When no chapter is open, an untitled chapter at the current level is created with
             * this container. A still-open paragraph is added to the chapter before the new one
             * replaces it.
             */
            private fun createParagraphAndMakeItCurrent(container: ModelBaseXmlElement<*>): SyntheticParagraph {
                val chapter = currentChapter ?: createChapterAndMakeItCurrent(container)
                currentParagraph?.also { chapter.add(it) }
                return SyntheticParagraph(container).also { currentParagraph = it }
            }

            /**
             * Loose text and links outside P are appended to the open paragraph, so consecutive
             * inline elements form one paragraph until a P or Chapter boundary.
             */
            private fun getOrCreateParagraph(container: ModelBaseXmlElement<*>): SyntheticParagraph {
                return currentParagraph ?: createParagraphAndMakeItCurrent(container)
            }

            /**
             * Closes the open paragraph and chapter and clears the state.
             */
            fun finishGeneration() {
                currentChapter?.also { chapter ->
                    currentParagraph?.also { chapter.add(it) }
                    document.add(chapter)
                }
                currentParagraph = null
                currentChapter = null
            }

            /**
             * The level is raised before the chapter is created, so the root is 1 and the first
             * Chapter is 2. It is lowered again after the children are visited.
             */
            override fun visitChapter(element: Chapter) {
                ++currentChapterLevel
                createChapterAndMakeItCurrent(element, title = element.title, titleRange = element.titleRange)
                super.visitChapter(element)
                --currentChapterLevel
            }

            /**
             * Each P opens a new paragraph and closes it after its children, so text after a P
             * starts another paragraph.
             */
            override fun visitP(element: P) {
                createParagraphAndMakeItCurrent(element)
                super.visitP(element)
                completeCurrentParagraph()
            }

            /**
             * The link contributes its simpleTitle as one fragment, and super is not called, so
             * its children are not visited again.
             */
            override fun visitA(element: A) {
                getOrCreateParagraph(element).add(element, element.simpleTitle)
            }

            /**
             * With no super call, code blocks, API doc elements and Title elements add no text.
             * Chapter and document titles come from their title properties instead.
             */
            override fun visitCodeBlock(element: CodeBlock) {
            }

            override fun visitApiDocBase(element: ApiDocBase) {
            }

            override fun visitTitle(element: Title) {
            }

            /**
             * Text is taken with variables interpolated in scope ALL.
             */
            override fun visitTextElement(element: ModelTextElement) {
                getOrCreateParagraph(element).add(element, element.getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL))
            }
        }
    }

    companion object {
        /**
         * Prefers the title element's range. Otherwise it uses the value element range of the
         * tag's "title" attribute, and returns null when neither exists.
         */
        private val ModelTagElement.titleRange: TextRange? get() {
            titleElement?.baseElement?.textRange?.also {
                return it
            }
            val baseElement = baseElement as? XmlTag ?: return null
            val titleAttr = baseElement.getAttribute("title")
            titleAttr?.valueElement?.also { value ->
                return value.textRange
            }
            return null
        }
    }

}
