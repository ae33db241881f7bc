package com.intellij.writerside.nebula.apidoc.gen.markup

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.tags.ApiDocEndpointTag
import nebula.util.Utils
import nebula.util.fastReadActionIfNeeded

/**
 * Markup for an `<api-doc>` tag: one `<api-endpoint>` tag per endpoint and one `<api-webhook>` tag
 * per webhook, in the order given; each of them later builds its own content.
 */
class ApiDocGenerator {

    /**
     * Endpoints already described by one of [userApiDocTags] (the `<api-endpoint>` tags written
     * inside `<api-doc>`) are left out, so each endpoint appears once. A user tag matches on its
     * path, and on its method too when it has one. Null lists add nothing.
     */
    fun generateApiDocMarkup(
        endpoints: List<ApiPathItem>?,
        webhooks: List<ApiPathItem>?,
        userApiDocTags: List<XmlTag>,
        generateSamplesAttr: String,
        displayObjects: Boolean,
    ): String {
        val userEndpoints = fastReadActionIfNeeded {
            userApiDocTags.mapNotNull { tag ->
                tag.getAttributeValue(ApiDocEndpointTag.ATTR_ENDPOINT)?.let { path ->
                    path to tag.getAttributeValue(ApiDocEndpointTag.ATTR_METHOD)
                }
            }
        }

        val endpointTags = endpoints.orEmpty()
            .filterNot { endpoint -> userEndpoints.any { (path, method) -> endpoint.isDescribedBy(path, method) } }
            .map { generateEndpointTag(it, generateSamplesAttr, displayObjects) }
        val webhookTags = webhooks.orEmpty()
            .map { generateWebHookTag(it, generateSamplesAttr, displayObjects) }

        return (endpointTags + webhookTags).joinToString(separator = Utils.LINE_SEPARATOR)
    }

    /**
     * The method is compared ignoring case, as `<api-endpoint>` resolves it.
     */
    private fun ApiPathItem.isDescribedBy(path: String, method: String?): Boolean =
        this.path == path && (method.isNullOrBlank() || this.method.name.equals(method, ignoreCase = true))
}
