/*
 * Wraps a response XML tag as a model element whose type and status-kind attributes are read on
 * demand through getProperty. Visitors dispatch to it via visitApiDocResponseTag, and FACTORY
 * builds instances from an owner, parent, product and XmlTag.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.StatusKind
import kotlin.jvm.JvmField
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

class ApiDocResponseTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement) {

  override fun accept(visitor: ModelVisitor): Unit = visitor.visitApiDocResponseTag(this)

  /**
   * Raw type attribute text with no validation; ApiDocSampleTag uses it as the default title of a
   * sample nested directly inside this tag.
   */
  val responseType: String?
    get() = getProperty(ATTR_TYPE)

  val responseTypeKind: StatusKind?
    get() = getProperty(ATTR_KIND_TYPE_NAME)
      ?.let {
        // Gives null when the attribute text does not exactly match a StatusKind constant name,
        // case included; a missing attribute gives null as well.
        StatusKind.values().firstOrNull { kind -> kind.name == it }
      }

  companion object {
    const val APIDOC_RESPONSE = "response"
    const val ATTR_TYPE: String = "type"
    const val ATTR_KIND_TYPE_NAME: String = "kindStatusName"

    @JvmField
    val FACTORY = ElementProvider<XmlTag, ApiDocResponseTag> { owner, parent, product, baseElement ->
      ApiDocResponseTag(owner, parent, product, baseElement)
    }
  }

}
