/*
 * Forwards PSI child changes in valid files whose names end in .md, case-insensitively, to the
 * project's SolutionItemChangedUpdateService as the virtual file; other files are ignored.
 */
package stardust.project

import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent

/**
 * Listens for changes in the project and notifies the [SolutionItemChangedUpdateService].
 */
class ProductTreeChangeListener(
  private val solution: HelpSolution
) : PsiTreeChangeAdapter() {
  override fun childrenChanged(psiTreeChangeEvent: PsiTreeChangeEvent) {
    val file = psiTreeChangeEvent.file?.takeIf { it.isValid } ?: return

    // Check if Markdown
    if (file.name.lowercase().endsWith(".md")) {
      SolutionItemChangedUpdateService.getInstance(solution.ideaProject).emit(file.virtualFile)
    }
  }
}
