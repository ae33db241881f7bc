/*
 * Returns the code file named by the src attribute when it resolves, and otherwise the file
 * containing the tag.
 */
package nebula.core.content.article.tags

import com.intellij.psi.PsiFile

fun CodeBlock.getDependencyFile(): PsiFile?{
  val targetFileSrc = getProperty("src")
  if (targetFileSrc != null) {
    val targetFile = getCodeFileFromFS(targetFileSrc)
    if (targetFile != null) {
      return targetFile
    }
  }
  return baseElement?.containingFile
}
