/*
 * An article whose web name is supplied by the caller and whose id is its name. Its root XML tag
 * is rebuilt on demand from the associated file.
 */
package nebula.core.content.article

import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import nebula.core.model.ModelRootOwner
import nebula.core.project.HelpModule
import nebula.util.readActionIfNeeded
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile

open class SyntheticArticle(
  module: HelpModule,
  associatedFile: PsiFile,
  private val webName: String,
  filter: ModelRootOwner.XmlTagFilter? = null
) :
  Article(module, associatedFile, filter) {

  /**
   * A smart pointer lets the file be resolved again after PSI changes; if it no longer resolves,
   * getRootTag returns null.
   */
  private val psiFileReference: SmartPsiElementPointer<PsiFile> = run {
    val smartPointerManager = SmartPointerManager.getInstance(module.getIdeaProject())
    smartPointerManager.createSmartPsiElementPointer(associatedFile)
  }

  override fun getId(): String
    = this.name

  override fun isSynthetic(): Boolean
    = true

  override fun getWebName(): String = webName

  override fun getRootTag(): XmlTag? {
    return readActionIfNeeded {
      // Markdown files are converted to topic XML in an in-memory file, and then each Markdown
      // transformer runs over its root tag. XML files are used as they are, and other file types
      // yield no root.
      val xmlFile = when (val psiFile = psiFileReference.element ?: return@readActionIfNeeded null) {
        is MarkdownFile ->
          with(TransformedMarkdown) { module.transformToTopicXml(psiFile) }
            .createInMemoryXmlFile(psiFile)
            .apply {
              createMarkdownTransformers(solution, module).forEach {
                // The root tag is read again before each transformer; if it is missing, the
                // remaining transformers are skipped.
                val rootTag = this.rootTag ?: return@apply
                it.transform(rootTag)
              }
            }

        is XmlFile -> psiFile
        else -> null
      }

      return@readActionIfNeeded xmlFile?.rootTag
    }
  }
}
