/*
 * Base for references resolved against the Nebula help solution. The module name is worked out on
 * first use and then kept. It is the module that owns the element, or else the solution's current
 * module. Each resolve looks that name up again and hands the solution and module to doResolve.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.services.withNebula

import nebula.core.project.HelpModule

abstract class HelpSolutionBasedReference<T : PsiElement> @JvmOverloads constructor(
  element: T,
  rangeInElement: TextRange? = null
) : PsiReferenceBase<T>(element, rangeInElement), StardustContentReference {
  private val moduleName by lazy {
    element.project.withNebula { solution ->
      val module = solution.findModuleForPsiElement(element) ?: solution.currentModule
      module.name
    }
  }


  protected abstract fun doResolve(solution: NebulaHelpSolutionWrapper, module: HelpModule): PsiElement?

  override fun resolve(): PsiElement? {
    return element.project.withNebula { solution ->
      solution.findModuleByName(moduleName)?.let {
        doResolve(solution, it)
      }
    }
  }

  override fun bindToElement(element: PsiElement): PsiElement = this.element
}
