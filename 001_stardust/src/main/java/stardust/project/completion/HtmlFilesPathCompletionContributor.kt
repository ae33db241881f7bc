/*
 * Offers HTML file completion in four text tags of the build profiles XML:
 * analytics-body-html-file, include-after-body, include-before-body and include-in-head. One
 * combined pattern is registered for two providers, a file-name provider and a file provider. Both
 * of them add results to the same basic completion list.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.StandardPatterns
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml

class HtmlFilesPathCompletionContributor internal constructor() : CompletionContributor() {
    init {
        // The four tag patterns are combined with or, so a caret inside any one of these tags
        // triggers both providers.
        val buildProfilesXml = StandardPatterns.or(
            PsiRefUtil.patternForTextOf("analytics-body-html-file", true).inBuildProfilesXml(),
            PsiRefUtil.patternForTextOf("include-after-body", true).inBuildProfilesXml(),
            PsiRefUtil.patternForTextOf("include-before-body", true).inBuildProfilesXml(),
            PsiRefUtil.patternForTextOf("include-in-head", true).inBuildProfilesXml(),
        )
        extend(CompletionType.BASIC, StandardPatterns.or(buildProfilesXml), HtmlFileNameCompletionProvider())
        extend(CompletionType.BASIC, StandardPatterns.or(buildProfilesXml), HtmlFileCompletionProvider())
    }
}
