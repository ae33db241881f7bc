/*
 * Turns on HTML tag completion without a typed opening bracket, but only in files that are
 * Writerside topic files of their project.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.HtmlInTextCompletionEnabler
import com.intellij.psi.PsiFile
import stardust.markdown.isWritersideTopicFile

class WritersideHtmlNoBracketCompletionEnablerImpl : HtmlInTextCompletionEnabler {

  override fun isEnabledInFile(file: PsiFile): Boolean {
    return file.virtualFile.isWritersideTopicFile(file.project)
  }
}
