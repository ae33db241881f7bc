package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class MdVariableNameCompletionContributor : CompletionContributor() {
    init {
        // VariableCompletionProvider is registered for every element; this pattern puts no filter
        // on it.
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), VariableCompletionProvider)
    }
}
