/*
 * Base for tag elements that render a diagram, with one rendered form for normal output and
 * another for PDF.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement

abstract class AbstractDiagramTag(owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, baseElement: XmlTag)
  : ModelTagElement(owner, parent, product, baseElement) {
  abstract val renderedDiagram: String

  abstract val renderedPdfDiagram: String
}
