/*
 * Builds the markup string for one API endpoint by combining its request, responses and callbacks
 * with optional user-written XML. The user tag's first request child and its response children,
 * keyed by their type attribute, are read through fastReadActionIfNeeded. Each part becomes a
 * generated model via the shared GenContext, and generateInternalEndpointTag turns them into the
 * final string.
 */
package com.intellij.writerside.nebula.apidoc.gen.markup

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.helpers.GenerateSamplesType
import nebula.util.fastReadActionIfNeeded

class ApiDocEndpointGenerator(val context: GenContext) {

    fun generateApiDocMarkup(
        endpoint: ApiPathItem,
        userApiDoc: XmlTag?,
        generationOptions: GenerationOptions,
        generateSamplesType: GenerateSamplesType,
        apiModelId: String? = null
    ): String {
        // A null userApiDoc yields a null user request, so generation falls back to the endpoint
        // model alone.
        val request = context.createGenRequest(
            request = endpoint.request,
            userRequest = findFirstSubTag(userApiDoc),
            generateSamplesType = generateSamplesType.isRequest,
            generationOptions = generationOptions
        )

        // Keys are response type attributes; a tag without one is stored under an empty key, and
        // associateBy keeps only the last tag per key.
        val responseTags = findSubTagsByAttr(userApiDoc)
        // A response code with no matching tag gets a null userTag.
        val responses = endpoint.responses.map { (code, responseModel) ->
            context.createGenResponse(
                responseType = code,
                response = responseModel,
                userTag = responseTags[code.code],
                generateSamplesType = generateSamplesType.isResponse,
                generationOptions = generationOptions
            )
        }
        // Stays null when the endpoint declares no callbacks.
        val callbacks = endpoint.callbacks?.let { context.createGenCallback(it, generationOptions) }
        return generateInternalEndpointTag(endpoint, request, responses, callbacks, apiModelId)
    }

    private fun findFirstSubTag(xmlTag: XmlTag?): XmlTag? = fastReadActionIfNeeded {
        xmlTag?.findFirstSubTag("request")
    }

    /**
     * Returns an empty map when xmlTag is null or has no response children.
     */
    private fun findSubTagsByAttr(xmlTag: XmlTag?): Map<String, XmlTag> = fastReadActionIfNeeded {
        xmlTag?.findSubTags("response")?.associateBy { it.getAttribute("type")?.value ?: "" } ?: mapOf()
    }

}
