/*
 * Specializes the endpoint tag for webhooks. The path item is named by the webhook attribute and
 * is looked up in the model's webhooks map instead of its endpoints. A missing attribute or an
 * unknown name is reported with webhook-specific problems wrapped as errors.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.ApiPathMethod
import com.intellij.writerside.nebula.apidoc.helpers.apiWebhookAttributeIsRequired
import com.intellij.writerside.nebula.apidoc.helpers.webhookNotFound
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError

class ApiDocWebhookTag(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
) : ApiDocEndpointTag(owner, parent, product, baseElement) {

    /**
     * A blank webhook attribute is treated like a missing one and gives null.
     */
    override val pathItemPath: String? by lazy {
        getProperty(ATTR_WEBHOOK)?.takeIf { it.isNotBlank() }
    }

    override fun missedPathItemAttribute(): MayBeProblem<ApiPathItem> =
        this.apiWebhookAttributeIsRequired().asMayBeError()

    override fun pathItemNotFound(pathItem: String): MayBeProblem<ApiPathItem> =
        this.webhookNotFound(pathItem).asMayBeError()

    /**
     * Overrides the source map with the model's webhooks, keyed by ApiPathMethod.
     */
    override fun ApiModel.getPathItems(): Map<ApiPathMethod, ApiPathItem> = this.webhooks

    companion object {
        const val APIDOC_WEBHOOK = "api-webhook"

        const val ATTR_WEBHOOK = "webhook"

        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider(::ApiDocWebhookTag)
    }
}
