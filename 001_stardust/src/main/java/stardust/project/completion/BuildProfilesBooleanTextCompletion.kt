/*
 * Completes the text of a noindex-content element in build-profiles XML with the two fixed values
 * "true" and "false", whatever the user has already typed.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml

class BuildProfilesBooleanTextCompletion : StardustCompletionContributor() {
  /**
   * Matches element text rather than an attribute value, and only inside build-profiles XML files.
   */
  override fun getElementPattern(): ElementPattern<*> =
    PsiRefUtil.patternForTextOf("noindex-content", true)
      .inBuildProfilesXml()

  override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
    completionResultSet.addAllElements(
      listOf(
        LookupElementBuilder.create("true"),
        LookupElementBuilder.create("false"),
      ),
    )
  }
}
