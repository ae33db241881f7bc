/*
 * Completes the text of primary-color and link-color tags in a build profiles file with the color
 * names from ProductCompilerColors, lowercased and with one name left out. The pattern is an OR of
 * two tag patterns, and each of them is restricted to build profiles files, so a tag with either
 * name elsewhere gets no colors.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.util.color.ProductCompilerColors
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml

internal class BuildProfilesPrimaryColorCompletion : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        return StandardPatterns.or(
            *arrayOf<ElementPattern<out PsiElement>>(
                PsiRefUtil.patternForTextOf("primary-color", true).inBuildProfilesXml(),
                PsiRefUtil.patternForTextOf("link-color", true).inBuildProfilesXml()
            )
        )
    }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // The filter runs before lowercasing, so the excluded name is compared against the exact
        // key as stored in the map; the names that remain keep the map's iteration order.
        val primaryColors: List<String> = ProductCompilerColors.COLORS.filterKeys {
            it !in listOf("DEEP OCEAN")
        }.keys.map {
            it.lowercase()
        }

        primaryColors.forEach {
            completionResultSet.addElement(
                LookupElementBuilder.create(it)
            )
        }
    }
}
