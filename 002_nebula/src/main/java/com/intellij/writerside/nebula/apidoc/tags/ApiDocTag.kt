/*
 * Turns an api-doc element into generated child tags. The model's endpoints and webhooks are
 * filtered by the comma-separated tag attribute and limited by the display attribute. They are
 * then passed, along with any nested api-endpoint tags, to ApiDocGenerator, and its markup is
 * converted into synthetic XML children. Problems from the model go to addError instead of
 * stopping generation. The filtered lists, nested tags, tag set and display type are each computed
 * lazily once per instance.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.gen.markup.ApiDocGenerator
import com.intellij.writerside.nebula.apidoc.helpers.GenerateSamplesType
import com.intellij.writerside.nebula.apidoc.helpers.createSyntheticXmlTags
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.problems.MayBeProblem

class ApiDocTag(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
) : ApiDocBase(owner, parent, product, baseElement) {

    enum class DisplayType(val attributeValue: String) {
        ALL("all"),
        ENDPOINTS("endpoints"),
        WEBHOOKS("webhooks");

        val displayEndpoints: Boolean
            get() = this == ALL || this == ENDPOINTS

        val displayWebhooks: Boolean
            get() = this == ALL || this == WEBHOOKS

        companion object {
            /**
             * Matches the attribute text exactly, so null or an unrecognized value such as
             * "Webhooks" yields ALL and shows both sections.
             */
            fun fromAttributeValue(value: String?): DisplayType =
                entries.firstOrNull { it.attributeValue == value } ?: ALL
        }
    }

    override fun hookXmlTagChildren(): Array<XmlTagChild> {
        // A section excluded by the display type stays null and is handed to the generator as
        // null; model problems are reported through addError.
        val endpoint = if (displayType.displayEndpoints) {
            endpoints.unwrapErrors(::addError)
        } else null

        val webhooks = if (displayType.displayWebhooks) {
            webhooks.unwrapErrors(::addError)
        } else null

        // Returns no children when both lists are null or empty, even if nested api-endpoint tags
        // exist.
        if (endpoint.isNullOrEmpty() && webhooks.isNullOrEmpty()) return emptyArray()
        val apiDocMarkup = generateApiDocMarkup(endpoint, webhooks, apiDocs)
        val semanticXmlChildren = this.createSyntheticXmlTags(apiDocMarkup)
        // The collected api-endpoint tags come first, followed by the generated synthetic
        // children.
        return (apiDocs + semanticXmlChildren).toTypedArray()
    }

    override fun accept(visitor: ModelVisitor) {
        visitor.visitApiDocTag(this)
    }

    /**
     * Keeps only path items that pass the tag filter and drops the map keys.
     */
    private val endpoints: MayBeProblem<List<ApiPathItem>> by lazy {
        apiDocModel.map { apiModel ->
            apiModel.endpoints
                .filter { (_, v) -> checkTagsCondition(v.tags) }
                .values
                .toList()
        }
    }

    private val webhooks: MayBeProblem<List<ApiPathItem>> by lazy {
        apiDocModel.map { apiModel ->
            apiModel.webhooks
                .filter { (_, v) -> checkTagsCondition(v.tags) }
                .values
                .toList()
        }
    }

    private val apiDocs: List<XmlTag> by lazy {
        collectApiDocsTags()
    }

    private fun generateApiDocMarkup(
        endpoint: List<ApiPathItem>?,
        webhooks: List<ApiPathItem>?,
        apiDocTags: List<XmlTag>,
    ): String {
        val apiDocGenerator = ApiDocGenerator()
        return apiDocGenerator.generateApiDocMarkup(
            endpoint,
            webhooks,
            apiDocTags,
            generateSamplesAttr,
            displayObjectsIfAvailable
        )
    }

    private fun collectApiDocsTags(): List<XmlTag> {
        // A null baseElement yields an empty list; only subtags named api-endpoint are collected.
        val tags = baseElement?.findSubTags("api-endpoint")

        return tags?.toList() ?: emptyList()
    }

    // Without a tag filter every path item matches; otherwise it needs at least one shared tag.
    private fun checkTagsCondition(pathItemTags: List<String>): Boolean {
        val tags = tags ?: return true
        // For example, item tags [pets, store] with filter {store} match, while [pets] does not.
        return pathItemTags.intersect(tags).isNotEmpty()
    }

    private val tags by lazy { getTagsFromAttribute() }

    private fun getTagsFromAttribute(): Set<String>? {
        // A blank attribute means no filter; "pets, store" becomes {pets, store} after trimming
        // each part.
        val tags = getProperty(ATTR_TAG)?.takeIf { !it.isBlank() } ?: return null
        return tags.split(",").map { it.trim() }.toSet()
    }

    /**
     * Not cached: it is read on each access and defaults to the attribute value of
     * GenerateSamplesType.ALL when absent.
     */
    private val generateSamplesAttr: String
        get() = getProperty("generate-samples") ?: GenerateSamplesType.ALL.attributeValue

    private val displayType: DisplayType by lazy {
        DisplayType.fromAttributeValue(getProperty(ATTR_DISPLAY))
    }

    companion object {
        const val APIDOC = "api-doc"

        const val ATTR_TAG = "tag"
        const val ATTR_DISPLAY = "display"

        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider(::ApiDocTag)
    }
}
