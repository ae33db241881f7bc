/*
 * Lists a PSI element and every ancestor, innermost first, ending at the root.
 */
package stardust.actions.topics

import com.intellij.psi.PsiElement

internal fun PsiElement.getParentsList(): List<PsiElement> {
  val nodes = mutableListOf<PsiElement>()
  var current = this
  do {
    nodes.add(current)
    current = current.parent ?: break
  } while (true)
  return nodes
}
