/*
 * Model element for a request tag that holds its tag and type attribute names, registers a factory
 * for the element provider, and sends visitors to visitApiDocRequestTag.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

class ApiDocRequestTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement) {

  companion object {
    const val APIDOC_REQUEST = "request"
    const val ATTR_TYPE = "type"

    @JvmField
    val FACTORY = ModelRootOwner.ElementProvider(::ApiDocRequestTag)
  }

  override fun accept(visitor: ModelVisitor) = visitor.visitApiDocRequestTag(this)
}
