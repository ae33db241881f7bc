/*
 * Registers basic completion for the src attribute of code-block tags and hands it to
 * CodeSnippetComponentCompletionProvider, which lists files from the code-snippet designated
 * folder. Registration happens in init, so it is in place as soon as the contributor is built.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import stardust.util.PsiRefUtil

internal class CodeSnippetCompletionContributor : CompletionContributor() {
    init {
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("src", "code-block", true),
            CodeSnippetComponentCompletionProvider()
        )
    }
}
