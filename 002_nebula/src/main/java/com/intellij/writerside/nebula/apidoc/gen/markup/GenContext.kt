/*
 * Turns API doc model parts (responses, requests, callbacks and schema types) into frontend JSON
 * objects and returns markup that refers to those objects by generated ids. Each createGen method
 * lays its input out with FrontendJsonLayout and passes any layout errors to the problem
 * collector. It then stores the result in a shared id-to-object map and builds markup from the id
 * or ids. findFrontendObject can only find objects that an earlier createGen call on the same
 * context registered.
 */
package com.intellij.writerside.nebula.apidoc.gen.markup

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.ApiPathMethod
import com.intellij.writerside.nebula.apidoc.ApiRequest
import com.intellij.writerside.nebula.apidoc.ApiResponse
import com.intellij.writerside.nebula.apidoc.StatusCode
import com.intellij.writerside.nebula.apidoc.gen.examples.collectUserSamplesOrGenerate
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiParam
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiRequestParamGroup
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiResponse
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendCallbacksGroup
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendJson
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendJsonLayout
import com.intellij.writerside.nebula.util.cached
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelTagElement

class GenContext(
    private val problemCollector: (RuntimeProblem) -> Unit,
    private val idGenerator: () -> String,
) {

    /**
     * Filled only by registerJson and never cleared, so it grows with every createGen call made on
     * this context.
     */
    private val mySchemaObjects = mutableMapOf<JsonId, FrontendJson>()

    /**
     * When layout yields nothing, a fallback response is built with the status code, the kind name
     * and the body content types but no contents, so the markup still has an object to point at.
     */
    private val responseSerializer = { response: ApiResponse, status: StatusCode, options: GenerationOptions ->
        val genObject = FrontendJsonLayout.layout(response, status, options)
            .unwrapErrors(problemCollector)
        genObject ?: FrontendApiResponse(
            statusCode = status.code,
            statusType = status.kind.name,
            contentType = response.bodies
                .map { it.contentType.mime },
            contents = emptyList()
        )
    }

    /**
     * A failed layout becomes an empty list, so createGenRequest then registers nothing and passes
     * no ids to the markup.
     */
    private val requestSerializer = { apiRequest: ApiRequest, options: GenerationOptions ->
        FrontendJsonLayout.layout(apiRequest, options)
            .unwrapErrors(problemCollector)
            ?: emptyList()
    }

    /**
     * Wrapped with cached, unlike the other serializers; a null result makes createGenCallback
     * return an empty string.
     */
    private val callbackSerializer = cached { callbacks: Map<ApiPathMethod, ApiPathItem>, options: GenerationOptions ->
        FrontendJsonLayout.layout(callbacks, options)
            .unwrapErrors(problemCollector)
    }

    /**
     * The fallback param draws its own id from idGenerator, so a failed layout uses two ids for
     * one call: one for the param and one from registerJson.
     */
    private val typeSerializer = { type: ApiDocType, options: GenerationOptions ->
        FrontendJsonLayout
            .layout(type, options)
            .unwrapErrors(problemCollector)
            ?: FrontendApiParam(id = idGenerator(), typeKind = "")
    }

    fun findFrontendObject(id: JsonId): FrontendJson? {
        return mySchemaObjects[id]
    }

    internal fun createGenResponse(
        responseType: StatusCode,
        response: ApiResponse,
        userTag: XmlTag? = null,
        generateSamplesType: Boolean,
        generationOptions: GenerationOptions
    ): String {
        // userTag may be null; samples are gathered before serialization and passed to the markup
        // next to the registered id.
        val samples = userTag.collectUserSamplesOrGenerate(response.bodies, generateSamplesType)
        val jsonResponse = responseSerializer(response, responseType, generationOptions)
        val jsonId = registerJson(jsonResponse)
        return generateResponseMarkups(responseType.code, responseType.kind.name, jsonId, samples)
    }

    internal fun createGenRequest(
        request: ApiRequest,
        userRequest: XmlTag?,
        generateSamplesType: Boolean,
        generationOptions: GenerationOptions
    ): String {
        val samples = userRequest.collectUserSamplesOrGenerate(request.bodies, generateSamplesType)
        val requestFields = requestSerializer(request, generationOptions)
        // Each request field gets its own id, in the same order as the list.
        val jsonIds = requestFields.map { registerJson(it) }
        return generateRequestMarkups(jsonIds, samples)
    }

    fun createGenCallback(
        callbacks: Map<ApiPathMethod, ApiPathItem>,
        options: GenerationOptions
    ): String {
        val callbackParams = callbackSerializer(callbacks, options) ?: return ""
        val jsonId = registerJson(callbackParams)
        // A null markup result becomes an empty string.
        return generateApiParamXmlMarkups(listOf(jsonId)) ?: ""
    }

    fun createGenSchemaTypeObject(type: ApiDocType, generationOptions: GenerationOptions): String {
        return typeSerializer(type, generationOptions)
            .let { registerJson(it) }
            .let { apiParamXmlMarkup(it) }
    }

    /**
     * Draws a new id on every call, even for an object that was registered before, so registering
     * the same object twice stores two entries.
     */
    private fun registerJson(frontendBlock: FrontendJson): String {
        val nextId = idGenerator()
        mySchemaObjects[JsonId(nextId)] = frontendBlock
        return nextId
    }

    companion object {

        /**
         * Errors go to this element's addError. Ids are the prefix followed by whatever the
         * solution's id provider returns for this element.
         */
        fun ModelTagElement.createGenContext(prefix: String = "api_doc_"): GenContext {
            val idProvider = solution.randomIdProvider
            return GenContext(this::addError) {
                "$prefix${idProvider.provideIdFor(this)}"
            }
        }

    }
}
