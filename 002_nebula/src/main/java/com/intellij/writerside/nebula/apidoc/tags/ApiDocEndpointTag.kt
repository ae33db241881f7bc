/*
 * Resolves one API path item from the documentation model using the tag's endpoint and method
 * attributes, then replaces the tag's children with synthetic XML tags built from generated markup
 * for that item. The work is driven by hookXmlTagChildren, which reads the lazy pathItem; that
 * runs initModelPathItem, which filters the model's path items by path and picks a result by how
 * many match. Problems are reported through addError rather than thrown. Subclasses can override
 * the path source, the path-item map and the two error results.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.ApiPathMethod
import com.intellij.writerside.nebula.apidoc.gen.markup.ApiDocEndpointGenerator
import com.intellij.writerside.nebula.apidoc.gen.markup.wrapPathItemWithSummaryChapter
import com.intellij.writerside.nebula.apidoc.helpers.GenerateSamplesType
import com.intellij.writerside.nebula.apidoc.helpers.apiEndpointAttributeIsRequired
import com.intellij.writerside.nebula.apidoc.helpers.apiGenerateSamplesAttributeNotValid
import com.intellij.writerside.nebula.apidoc.helpers.apiMethodAttributeIsRequired
import com.intellij.writerside.nebula.apidoc.helpers.createSyntheticXmlTags
import com.intellij.writerside.nebula.apidoc.helpers.endpointDoesntHaveMethod
import com.intellij.writerside.nebula.apidoc.helpers.endpointNotFound
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError

open class ApiDocEndpointTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ApiDocBase(owner, parent, product, baseElement) {

  companion object {
    const val APIDOC_ENDPOINT = "api-endpoint"

    const val ATTR_ENDPOINT = "endpoint"
    const val ATTR_METHOD = "method"
    const val ATTR_GENERATE_SAMPLES = "generate-samples"

    /**
     * Builds the method list for the mismatch error from distinct method names in sorted order, so
     * items GET, POST, GET give "GET, POST".
     */
    private fun allMethods(pathItems: List<ApiPathItem>): String = pathItems.map { it.method.name }.toSet().sorted().joinToString(", ")

    @JvmField
    val FACTORY = ModelRootOwner.ElementProvider(::ApiDocEndpointTag)
  }

  override fun hookXmlTagChildren(): Array<XmlTagChild> {
    // If no path item resolves, its errors go to addError and the tag produces no children.
    val endpoint = this.pathItem.unwrapErrors(::addError) ?: return emptyArray()

    // Problems carried by a resolved item are re-reported with this tag attached, but markup is
    // still generated for it.
    for (problem in endpoint.problems) {
      addError(problem.withAddedElement(this))
    }

    val markup = generateApiDocMarkup(endpoint, baseElement)
    // The summary chapter wrapper is added only when the tag sits somewhere under an ApiDocTag.
    val itemWithSummaryChapter = if (isInCollection) wrapPathItemWithSummaryChapter(markup, endpoint) else markup
    return this.createSyntheticXmlTags(itemWithSummaryChapter)
  }

  override fun accept(visitor: ModelVisitor) = visitor.visitApiDocEndpointTag(this)

  private val isInCollection: Boolean by lazy {
    ancestors.filterIsInstance<ApiDocTag>().isNotEmpty()
  }

  internal val pathItem: MayBeProblem<ApiPathItem> by lazy { initModelPathItem() }

  /**
   * Defaults to the endpoint attribute; subclasses may take the path from elsewhere.
   */
  protected open val pathItemPath: String? by lazy { endpointAttribute }

  /**
   * Blank values count as absent, so endpoint=" " leads to the missing-attribute error.
   */
  private val endpointAttribute by lazy { getProperty(ATTR_ENDPOINT)?.takeIf { it.isNotBlank() } }
  private val methodAttribute by lazy { getProperty(ATTR_METHOD)?.takeIf { it.isNotBlank() } }

  private val generateSamplesAttribute: String? by lazy { getProperty(ATTR_GENERATE_SAMPLES)?.takeIf { it.isNotBlank() } }

  /**
   * A value that toType cannot map reports an error and falls back to ALL, the same default used
   * when the attribute is absent.
   */
  private val generateSamplesType: GenerateSamplesType by lazy {
    generateSamplesAttribute?.let {
      with(GenerateSamplesType) { it.toType() } ?: run {
        addError(this.apiGenerateSamplesAttributeNotValid())
        GenerateSamplesType.ALL
      }
    } ?: GenerateSamplesType.ALL
  }

  private fun generateApiDocMarkup(pathItem: ApiPathItem, xmlTag: XmlTag?): String =
    ApiDocEndpointGenerator(genContext).generateApiDocMarkup(
      pathItem,
      xmlTag,
      generationOptions,
      generateSamplesType,
      apiDocModel.result?.apiModelId?.toString()
    )

  private fun initModelPathItem(): MayBeProblem<ApiPathItem> {
    val pathItemPath = this.pathItemPath ?: return missedPathItemAttribute()

    return apiDocModel.flatMap { model ->
      val pathItems = model.getPathItems().filter { it.key.path == pathItemPath }.values

      // No match gives not-found, a single match needs no method but must agree with one if given,
      // and several matches require a method to choose among them.
      when {
        pathItems.isEmpty() -> pathItemNotFound(pathItemPath)
        pathItems.size == 1 -> validateEndpointWithMethod(pathItems.first())
        else -> findForMethod(pathItems.toList(), pathItemPath)
      }
    }
  }

  private fun validateEndpointWithMethod(pathItem: ApiPathItem): MayBeProblem<ApiPathItem> {
    if (methodAttribute == null) return MayBeProblem.result(pathItem)

    // Case-insensitive comparison: method="post" accepts an item whose method is POST; a mismatch
    // reports the uppercased attribute and the item's actual method.
    if (pathItem.method.name.lowercase() != methodAttribute?.lowercase())
      return endpointDoesntHaveMethod(methodAttribute!!.uppercase(), pathItem.path, pathItem.method.name).asMayBeError()

    return MayBeProblem.result(pathItem)
  }

  private fun findForMethod(pathItems: List<ApiPathItem>, pathItemPath: String): MayBeProblem<ApiPathItem> {
    if (methodAttribute == null) {
      return apiMethodAttributeIsRequired(pathItemPath).asMayBeError()
    }

    // With GET and POST under one path and method="delete", nothing matches and the error lists
    // "GET, POST".
    return pathItems.find { it.method.name.lowercase() == methodAttribute?.lowercase() }?.let { MayBeProblem.result(it) }
    ?: endpointDoesntHaveMethod(methodAttribute!!.uppercase(), pathItemPath, allMethods(pathItems)).asMayBeError()
  }

  /**
   * By default the lookup covers the model's endpoints map.
   */
  protected open fun ApiModel.getPathItems(): Map<ApiPathMethod, ApiPathItem> = this.endpoints

  /**
   * Open so subclasses can report a different error when no path is given.
   */
  open fun missedPathItemAttribute(): MayBeProblem<ApiPathItem> = apiEndpointAttributeIsRequired().asMayBeError()

  open fun pathItemNotFound(pathItem: String): MayBeProblem<ApiPathItem> = endpointNotFound(pathItem).asMayBeError()
}
