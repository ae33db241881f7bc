/*
 * Completes the text of a color-preset element in build-profiles XML with every preset listed in
 * ProductCompilerColors.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.util.color.ProductCompilerColors
import stardust.util.PsiRefUtil
import stardust.util.inBuildProfilesXml

class BuildProfilesColorPresetCompletion : StardustCompletionContributor() {
  override fun getElementPattern(): ElementPattern<*> =
    PsiRefUtil.patternForTextOf("color-preset", true)
      .inBuildProfilesXml()

  override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
    // Presets are offered in the order of the shared list without priorities, so the result set
    // applies its own matching and sorting.
    for (colorPreset in ProductCompilerColors.BUILD_PROFILES_COLOR_PRESETS) {
      completionResultSet.addElement(LookupElementBuilder.create(colorPreset))
    }
  }
}
