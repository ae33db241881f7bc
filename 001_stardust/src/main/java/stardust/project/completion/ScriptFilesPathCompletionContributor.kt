/*
 * Registers two providers for the analytics-head-script-file text pattern in build profiles XML:
 * media-path names, which appear only in extended completion, and script files filtered by
 * extension.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.StandardPatterns
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml

class ScriptFilesPathCompletionContributor : CompletionContributor() {
    init {
        // An or over this single pattern matches exactly what the pattern matches.
        val elementPattern = PsiRefUtil.patternForTextOf("analytics-head-script-file", true).inBuildProfilesXml()
        extend(
            CompletionType.BASIC,
            StandardPatterns.or(elementPattern),
            ScriptFileNameCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            StandardPatterns.or(elementPattern),
            ScriptFileCompletionProvider()
        )
    }
}
