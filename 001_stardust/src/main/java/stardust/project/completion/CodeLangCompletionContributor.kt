/*
 * Completes the lang attribute of code-block and code tags with the languages registered in
 * CodeBlockLanguageService. Each item shows the language's display name with a language icon and
 * the platform language id as grayed type text. An item can also be found by typing its frontend
 * highlighter name or its platform language id in lowercase, and matching ignores case.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageService
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import stardust.ui.icons.StardustIcons
import stardust.util.PsiRefUtil

class CodeLangCompletionContributor : StardustCompletionContributor() {
    override fun getElementPattern(): ElementPattern<*> {
        //todo more smart logic about @lang value
        return PsiRefUtil.patternForValueOf(
            "lang",
            setOf("code-block", "code"),
            true,
            true
        )

    }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        val languages = CodeBlockLanguageService.instance.getLanguages()
        // create(languageInfo, displayName) makes the display name the inserted text, while the
        // language object stays attached to the lookup item.
        languages.values.forEach { languageInfo ->
            completionResultSet.addElement(
                LookupElementBuilder
                    .create(languageInfo, languageInfo.displayName)
                    .withIcon(StardustIcons.Lang)
                    .withTypeText(languageInfo.platformLanguageId, true)
                    .withLookupStrings(createLookupStrings(languageInfo))
                    .withCaseSensitivity(false)
            )
        }
    }

    /**
     * Builds the extra lookup strings for one language. A blank frontend highlighter, or a null or
     * blank platform language id, is left out, so the list holds zero to two lowercase entries.
     */
    private fun createLookupStrings(type: CodeBlockLanguageType): List<String> {
        return listOfNotNull(
            type.frontendHighlighter.takeIf { it!!.isNotBlank() }?.lowercase(),
            type.platformLanguageId.takeIf { it?.isNotBlank() == true }?.lowercase()
        )
    }
}
