/*
 * Registers two basic-completion providers on the same src-of-video pattern, so both contribute
 * suggestions to one lookup list.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import stardust.util.PsiRefUtil

class XmlVideoPathCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC, PsiRefUtil.patternForValueOf("src", "video", true), VideoPathComponentCompletionProvider())
        extend(CompletionType.BASIC, PsiRefUtil.patternForValueOf("src", "video", true), VideoPathFileNameCompletionProvider())
    }
}
