/*
 * Expands a schema tag into generated markup. The name attribute is looked up among the API doc
 * model's named types, the found type is rendered by ApiDocSchemaGenerator, and the result becomes
 * synthetic XML children. The lookup result, or its problem, is cached lazily in dataType, so
 * hookXmlTagChildren reuses it without repeating the search.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.gen.markup.ApiDocSchemaGenerator
import com.intellij.writerside.nebula.apidoc.helpers.apiAttributeNameIsRequired
import com.intellij.writerside.nebula.apidoc.helpers.createSyntheticXmlTags
import com.intellij.writerside.nebula.apidoc.helpers.schemaDoesntFindByName
import kotlin.jvm.JvmField
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError

class ApiDocSchemaTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ApiDocBase(owner, parent, product, baseElement) {

  internal val dataType by lazy {
    initApiDocDataType()
  }

  override fun accept(visitor: ModelVisitor) {
    visitor.visitApiDocSchemaTag(this)
  }

  /**
   * A missing or blank name yields the "name is required" problem, and a name absent from
   * namedTypes yields the not-found problem. If apiDocModel itself holds a problem, flatMap passes
   * that problem through unchanged.
   */
  private fun initApiDocDataType(): MayBeProblem<ApiDocType> =
    getProperty(ATTR_NAME)?.takeIf { it.isNotBlank() }?.let { name ->
      apiDocModel.flatMap { apiDoc ->
        apiDoc.namedTypes[name]?.let { MayBeProblem.result(it) }
                ?: this.schemaDoesntFindByName(name).asMayBeError()
      }
    } ?: this.apiAttributeNameIsRequired().asMayBeError()

  /**
   * Any problem from the lookup or generation is passed to addError, and the tag then gets an
   * empty child array rather than failing.
   */
  override fun hookXmlTagChildren(): Array<XmlTagChild> {
    val markup = dataType.map {
      generateApiDocMarkup(it)
    }.unwrapErrors(this::addError)
    return markup?.let { this.createSyntheticXmlTags(it) } ?: emptyArray()
  }

  private fun generateApiDocMarkup(dataType: ApiDocType): String {
    return ApiDocSchemaGenerator(genContext).generateApiDocMarkup(dataType, generationOptions)
  }

  companion object {
    const val APIDOC_SCHEMA = "api-schema"
    const val ATTR_NAME = "name"

    @JvmField
    val FACTORY = ElementProvider<XmlTag, ApiDocSchemaTag> { owner, parent, product, baseElement ->
      ApiDocSchemaTag(owner, parent, product, baseElement)
    }
  }

}
