/*
 * Offers every locale the JVM reports as available as a completion for the text of a locale-code
 * tag in a build profiles file. Each item inserts the locale's language tag and shows the locale's
 * display name beside it.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml
import java.util.Locale

internal class BuildProfilesLocaleCompletion : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        val pattern = PsiRefUtil.patternForTextOf("locale-code", true)
        return pattern.inBuildProfilesXml()
    }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        val availableLocales: Array<Locale> = Locale.getAvailableLocales()
        availableLocales.forEach {
            // toLanguageTag gives the hyphenated BCP 47 form, so the locale for English in the
            // United States is inserted as "en-US", not "en_US".
            val localeCode: String = it.toLanguageTag()
            completionResultSet.addElement(
                LookupElementBuilder.create(localeCode).withTypeText(it.displayName)
            )
        }
    }
}
