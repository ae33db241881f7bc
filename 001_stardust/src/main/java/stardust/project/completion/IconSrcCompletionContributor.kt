/*
 * Attaches two providers to the src value of icon elements, one for path components and one for
 * file names, so both feed one basic completion list.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import stardust.util.PsiRefUtil

class IconSrcCompletionContributor : CompletionContributor() {
  init {
    extend(
      CompletionType.BASIC,
      PsiRefUtil.patternForValueOf("src", "icon", true),
      IconSrcComponentCompletionProvider()
    )
    extend(
      CompletionType.BASIC,
      PsiRefUtil.patternForValueOf("src", "icon", true),
      IconFileNameCompletionProvider()
    )
  }
}
