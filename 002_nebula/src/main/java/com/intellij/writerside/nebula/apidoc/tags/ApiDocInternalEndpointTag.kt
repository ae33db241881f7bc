/*
 * Model element for an internal endpoint tag that exposes its operationId and apiModelId
 * attributes, each read once on first access. Blank attribute values become null, so callers only
 * need a null check. Visitors reach it through visitApiDocInternalEndpointTag.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

/**
 * Internal endpoint tag - provide path, method or operation id
 */
class ApiDocInternalEndpointTag (
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement) {

  companion object {
    const val APIDOC_INTERNAL_ENDPOINT = "endpoint"

    const val ATTR_PATH = "path"
    const val ATTR_METHOD = "method"
    const val ATTR_OPERATION_ID = "operationId"

    const val ATTR_API_MODEL_ID = "apiModelId"

    @JvmField
    val FACTORY = ModelRootOwner.ElementProvider(::ApiDocInternalEndpointTag)
  }

  override fun accept(visitor: ModelVisitor) = visitor.visitApiDocInternalEndpointTag(this)

  /**
   * Read lazily and cached, so later attribute changes are not seen by this instance.
   */
  val operationId by lazy { getProperty(ATTR_OPERATION_ID)?.takeIf { it.isNotBlank() } }

  val apiModelId by lazy { getProperty(ATTR_API_MODEL_ID)?.takeIf { it.isNotBlank() } }
}
