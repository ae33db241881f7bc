/*
 * Builds replacement suggestions for a selection in a file. It finds the parsed sentence holding
 * the selection start, maps the file offsets into the sentence text, asks the cloud service to
 * rephrase or translate the whole sentence, and turns each returned sentence into a ListItem with
 * a file range and replacement text by diffing it against the original. Null means no request was
 * made (no sentence, unmapped offsets, undetected language, or non-English text for rephrasing);
 * an empty list means the service returned nothing.
 */
package com.intellij.writerside.llm.grazie

import ai.grazie.detector.utils.wordsLower
import ai.grazie.nlp.langs.Language
import ai.grazie.rules.toolkit.LanguageToolkit
import com.intellij.grazie.detection.LangDetector
import com.intellij.grazie.pro.ParsedSentence
import com.intellij.grazie.pro.TreeRuleChecker
import com.intellij.grazie.pro.cloud.APIQueries
import com.intellij.grazie.pro.utils.TextUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.Strings
import com.intellij.psi.PsiFile
import com.intellij.util.containers.ContainerUtil
import kotlin.math.max
import kotlin.math.min

/**
 * Converts both selection ends from file offsets to sentence-text offsets; if either end does not
 * map, callers get null and give up.
 */
private fun fileRangeToText(selStart: Int, selEnd: Int, sentence: ParsedSentence): TextRange? {
    val textStart: Int? = sentence.fileOffsetToText(selStart)
    val textEnd: Int? = sentence.fileOffsetToText(selEnd)
    return if (textStart != null && textEnd != null) TextRange(textStart, textEnd) else null
}

/**
 * A non-empty selection gives one range widened to whole words; a bare caret gives the toolkit's
 * extend-selection ranges around it, kept from the first onward.
 */
private fun getRangesToRephrase(sentence: ParsedSentence, textRange: TextRange): List<TextRange?> {
    if (textRange.length > 0) {
        return listOf(TextUtils.alignToWordBounds(textRange, sentence.text))
    } else {
        val extendRanges: List<ai.grazie.rules.tree.TextRange> =
            LanguageToolkit.forLanguage(sentence.tree.treeSupport().grazieLanguage).selectioner()
                .calcExtendSelectionRanges(sentence.tree, textRange.startOffset, textRange.endOffset)
        assert(extendRanges.size > 0)
        val result: MutableList<TextRange?> = ArrayList()
        // The first range is always kept, whatever its length.
        result.add(TreeRuleChecker.toIdeaRange(extendRanges[0]))
        for (i in 1 until extendRanges.size) {
            val range: ai.grazie.rules.tree.TextRange = extendRanges[i]
            val s: String = sentence.text.substring(range.start(), range.end())
            // stop extending once the range grows beyond roughly ten words
            if (Strings.countChars(s, ' ') > 10) {
                // Breaking drops this range and every later one, even a shorter one.
                break
            }
            result.add(TreeRuleChecker.toIdeaRange(range))
        }
        return result
    }
}

fun grazieRephrase(project: Project, file: PsiFile, selStart: Int, selEnd: Int): List<ListItem>? {
    val sentence = ParsedSentence.findSentenceInFile(file, selStart)
    if (sentence == null) {
        return null
    } else {
        val textRange: TextRange? = fileRangeToText(selStart, selEnd, sentence)
        if (textRange == null) {
            return null
        } else {
            val language = LangDetector.getLanguage(sentence.text)
            if (language == null) {
                return null
            } else {
                val iso = language

                // Only English is rephrased; any other detected language yields null rather than
                // an empty list.
                if (iso != Language.ENGLISH) {
                    return null
                }

                val rangesToRephrase = getRangesToRephrase(sentence, textRange)
                val rephraseResult =
                    APIQueries.rephrase(sentence.text, rangesToRephrase, iso, project)
                if (rephraseResult == null) {
                    return emptyList()
                } else {
                    // Each suggestion's changed region is merged with this word-aligned selection,
                    // so a replacement always covers at least the selected words.
                    val minRange = TextUtils.alignToWordBounds(textRange, sentence.text)
                    val resultMap: List<ListItem> = ContainerUtil.mapNotNull(rephraseResult) { s: String ->
                        toListItem(minRange, sentence, sentence.text, s)
                    }
                    var res: List<ListItem>? = if (resultMap.isEmpty()) null else resultMap
                    if (res == null) {
                        // an empty result is only returned for short selections
                        val s = textRange.substring(sentence.text)
                        // With no usable suggestion, a selection of more than three words gives
                        // null, and one of three or fewer gives the empty list.
                        res = if (s.wordsLower().size > 3) null else resultMap
                    }
                    return res
                }
            }
        }
    }
}

fun grazieTranslate(project: Project, file: PsiFile, selStart: Int, selEnd: Int): List<ListItem>? {
    val sentence = ParsedSentence.findSentenceInFile(file, selStart)
    if (sentence == null) {
        return null
    } else {
        val textRange: TextRange? = fileRangeToText(selStart, selEnd, sentence)
        if (textRange == null) {
            return null
        } else {
            val language = LangDetector.getLanguage(sentence.text)
            if (language == null) {
                return null
            } else {
                // The sentence is translated into English whatever language was detected;
                // detection only has to succeed.
                val translateResult =
                    APIQueries.getTranslator()
                        .translate(listOf(sentence.text), Language.ENGLISH, project)
                if (translateResult == null) {
                    return emptyList()
                } else {
                    val minRange = TextUtils.alignToWordBounds(textRange, sentence.text)
                    val resultMap: List<ListItem> =
                        ContainerUtil.mapNotNull(translateResult) {
                            toListItem(minRange, sentence, sentence.text, it!!)
                        }
                    return resultMap
                }
            }
        }
    }
}

/**
 * Finds the changed region by stripping the common prefix, then the common suffix of the remaining
 * suggestion, so prefix and suffix never overlap in the suggestion. Example: sentence "The cat
 * sat." and suggestion "The dog sat." give prefix 4 and suffix 5 (" sat."), so the changed range
 * is [4, 7), "cat".
 */
private fun toListItem(minRange: TextRange, sentence: ParsedSentence, sentenceText: String, suggestion: String): ListItem? {
    val commonPrefix: Int =
        com.google.common.base.Strings.commonPrefix(sentenceText, suggestion).length
    val sequence: CharSequence = sentenceText
    val s: String = suggestion.substring(commonPrefix)
    val commonSuffix: Int =
        com.google.common.base.Strings.commonSuffix(sequence, s).length
    // The changed region must overlap or lie within one character of the selection; a suggestion
    // that edits elsewhere is dropped.
    if (commonPrefix <= minRange.endOffset + 1 && sentenceText.length - commonSuffix >= minRange.startOffset - 1) {
        val range: TextRange = TextUtils.alignToWordBounds(
            TextRange(
                min(minRange.startOffset, commonPrefix),
                max(sentenceText.length - commonSuffix, minRange.endOffset)
            ),
            sentenceText
        )
        // Text before and after the range matches in both strings, so the replacement starts at
        // the same offset and ends as far from the suggestion's end as the range ends from the
        // sentence's end; in the example, substring(4, 12 - 5) is "dog".
        val replacement: String =
            suggestion.substring(range.startOffset, suggestion.length - (sentenceText.length - range.endOffset))
        val fileRange = TextRange(
            sentence.textOffsetToFile(range.startOffset),
            sentence.textOffsetToFile(range.endOffset)
        )
        return ListItem(fileRange, replacement)
    } else {
        return null
    }
}
