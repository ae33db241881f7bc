/*
 * Runs every Grazie `TextChecker` over synthetic text built from an article and turns each
 * reported `TextProblem` into a `Problem` tied to one model element and to ranges in the original
 * article text. `check` builds the content, matches each problem's highlight ranges against
 * element ranges, and maps them back through the private `intersection` helper. Each `Problem`
 * reports itself later, either as an LNG001 runtime problem or as a file-level editor annotation.
 */
package com.intellij.writerside.nebula.text

import com.intellij.grazie.text.TextChecker
import com.intellij.grazie.text.TextProblem
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.TextRange
import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.ProblemId
import nebula.core.compiler.ProblemTemplate
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.toModelElementLocation
import nebula.util.i18n.NebulaBundle

class GrazieTextChecker : ArticleTextChecker {

    companion object {
        const val IDENTIFIER_STRING = "grazie.text.checker"
    }

    override val id = IDENTIFIER_STRING
    override val name: String
        get() = NebulaBundle.message("grazie.text.checker.name")

    class Config : ArticleTextCheckerConfig

    override val defaultConfig: ArticleTextCheckerConfig
        get() = Config()

    override fun check(
        article: Article,
        productProfile: ProductProfile,
    ): List<Problem> {
        val syntheticContent = SyntheticContent.Builder(article, productProfile).build()
        val checkers = TextChecker.allCheckers()

        return buildList {
            // Each content piece carries element entries (range to model element) and range
            // entries (content range to original article range).
            syntheticContent.content.forEach { (content, elements, ranges) ->
                checkers.forEach { checker ->
                    checker.check(content).forEach { problem ->
                        val problemRanges = problem.highlightRanges
                            .map { content.textRangeToFile(it) }

                        // try to match TextProblem with particular element with
                        // fallback to the earliest element in case of any misalignment
                        val foundElements = elements.filter { entry ->
                            problemRanges.any {
                                // An element matches when any highlighted range overlaps its key
                                // range.
                                entry.key.intersects(it)
                            }
                        }.ifEmpty {
                            // If nothing overlaps, all elements stay candidates, so the
                            // earliest-starting element is chosen. The result is null only when
                            // `elements` is empty.
                            elements
                        }.minByOrNull {
                            it.key.startOffset
                        }?.value

                        // cleanup grazie-related stuff to point the initial original article region
                        val mappedRanges = ranges.asSequence().flatMap { given ->
                            problemRanges.mapNotNull {
                                // The second half of the pair is the overlap translated into
                                // original article offsets; non-overlapping range entries add
                                // nothing.
                                given.intersection(it)?.second
                            }
                        }.toList()

                        // A problem with no element to attach to is dropped.
                        if (foundElements != null) {
                            add(Problem(problem, listOf(foundElements), mappedRanges))
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the overlap with the entry's key range and shifts it by the same offset into the
     * value range, clamped to the value's end. Example: key 10..20, value 100..105, range 15..30
     * gives overlap 15..20 and result 105..105.
     */
    private fun Map.Entry<TextRange, TextRange>.intersection(
        range: TextRange,
    ): Pair<TextRange, TextRange>? {
        val intersection = key.intersection(range) ?: return null
        val startOffset = intersection.startOffset - key.startOffset
        val length = intersection.length
        val textRange = value.let {
            val startOffset = it.startOffset + startOffset
            TextRange(startOffset, (startOffset + length).coerceAtMost(it.endOffset))
        }
        return intersection to textRange
    }

    /**
     * Gives one template per `LanguageProblem` entry, so the map currently holds only LNG001.
     */
    override fun getProblemTemplateMap(): Map<ProblemId, ProblemTemplate> {
        return LanguageProblem.entries
            .associateWith { ProblemTemplate.createTemplate(it) }
    }

    /**
     * Problems reported by [GrazieTextChecker].
     */
    enum class LanguageProblem(private val key: String) : ProblemId {
        /**
         * Generic error with an explicit text message.
         */
        LNG001(
            "grazie.text.checker.problem.id.lng001.generic.error"
        ),
        ;

        override fun getDescription(): String {
            return NebulaBundle.message(key)
        }

        override fun getMessageTemplate(): String {
            // Uses a single quoted value, filled at reporting time with the Grazie short message.
            return ProblemId.QUOTED_SINGLE_VALUE.get()
        }

        override fun getDefaultSeverity(): ProblemId.SeverityLevel {
            return ProblemId.SeverityLevel.INFORMATION
        }

        override fun getCategoryName(): String {
            return NebulaBundle.message("grazie.text.checker.problem.category.name")
        }

        override fun isLocal(): Boolean {
            return false
        }

        /**
         * Uses the enum constant name, such as "LNG001", as the unique name.
         */
        override fun uniqueName(): String {
            return name
        }
    }

    /**
     * Holds the Grazie problem, the single matched element, and the mapped original ranges
     * collected by `check`.
     */
    class Problem(
        private val textProblem: TextProblem,
        private val elements: List<ModelBaseXmlElement<*>>,
        private val ranges: List<TextRange>,
    ) : ArticleTextCheckerProblem {

        override fun addToProblemHolder(problemHolder: ProblemHolder) {
            problemHolder.addProblem(
                RuntimeProblem.fromTemplate(
                    LanguageProblem.LNG001,
                    listOf(),
                    elements.map {
                        // All mapped ranges are merged into one span: 5..8 and 12..15 become
                        // 5..15. With no ranges the location gets a null range.
                        it.toModelElementLocation(
                            range = ranges.reduceOrNull { acc, textRange ->
                                acc.union(textRange)
                            }
                        )
                    },
                    arguments = *arrayOf(textProblem.shortMessage),
                ),
            )
        }

        override fun addToAnnotationHolder(annotationHolder: AnnotationHolder) {
            // The annotation is file-level, so it is attached to the whole file rather than a text
            // range.
            annotationHolder.newAnnotation(HighlightSeverity.WEAK_WARNING, textProblem.shortMessage)
                .fileLevel()
                .tooltip(textProblem.tooltipTemplate)
                .create()
        }
    }
}
