/*
 * Base for inline tag elements that point at a resource, exposing its source and file name as
 * results that may carry a problem instead.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.problems.MayBeProblem

abstract class AbstractResourceTag(owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, baseElement: XmlTag) : ModelTagElement(owner, parent, product, baseElement) {
  override fun isInlineElement(): Boolean
    = true

  abstract val fileSource: MayBeProblem<ResourceSource>

  abstract val fileName: MayBeProblem<String>
}
