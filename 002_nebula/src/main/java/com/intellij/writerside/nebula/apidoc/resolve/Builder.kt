/*
 * Turns a parsed OpenAPI document into the ApiModel used for API docs and returns it with the
 * problem list from `problems`. build() runs three phases in a fixed order. First,
 * collectComponents turns each `components` section into a name-keyed map. Second,
 * finishNamedTypes fills the fields, items and variants of the named-type shells. Third, paths and
 * webhooks are built into endpoints. Every `$ref` is resolved by looking its name up in those
 * maps, so a lookup finds only what an earlier step has already stored. Named types are created as
 * shells before any field is built, so recursive or mutual references resolve to the same shared
 * instance.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.intellij.openapi.util.NlsSafe
import com.intellij.writerside.nebula.apidoc.ApiDocArrayType
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType
import com.intellij.writerside.nebula.apidoc.ApiDocEnumType
import com.intellij.writerside.nebula.apidoc.ApiDocField
import com.intellij.writerside.nebula.apidoc.ApiDocMultipleType
import com.intellij.writerside.nebula.apidoc.ApiDocObjectType
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ApiHttpSecurityScheme
import com.intellij.writerside.nebula.apidoc.ApiKeySecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiLink
import com.intellij.writerside.nebula.apidoc.ApiMethod
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.ApiMutualTLSSecurityScheme
import com.intellij.writerside.nebula.apidoc.ApiOAuth2SecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiOAuth2SecuritySchema.OAuthFlowType
import com.intellij.writerside.nebula.apidoc.ApiOpenIdConnectSecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiParam
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.ApiPathMethod
import com.intellij.writerside.nebula.apidoc.ApiRequest
import com.intellij.writerside.nebula.apidoc.ApiRequestSecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiResponse
import com.intellij.writerside.nebula.apidoc.ApiSecurityScheme
import com.intellij.writerside.nebula.apidoc.ApiUnknownSecuritySchema
import com.intellij.writerside.nebula.apidoc.ContentType
import com.intellij.writerside.nebula.apidoc.HttpBody
import com.intellij.writerside.nebula.apidoc.MdConverter
import com.intellij.writerside.nebula.apidoc.StatusCode
import com.intellij.writerside.nebula.util.DeprecatedPaths

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.Operation
import io.swagger.v3.oas.models.PathItem
import io.swagger.v3.oas.models.Paths
import io.swagger.v3.oas.models.callbacks.Callback
import io.swagger.v3.oas.models.headers.Header
import io.swagger.v3.oas.models.links.Link
import io.swagger.v3.oas.models.media.Content
import io.swagger.v3.oas.models.media.MediaType
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.parameters.Parameter
import io.swagger.v3.oas.models.parameters.RequestBody
import io.swagger.v3.oas.models.security.OAuthFlow
import io.swagger.v3.oas.models.security.OAuthFlows
import io.swagger.v3.oas.models.security.SecurityRequirement
import io.swagger.v3.oas.models.security.SecurityScheme

import nebula.core.compiler.ProblemHolder
import nebula.core.problems.MayBeProblem
import nebula.util.i18n.NebulaBundle

import org.jetbrains.annotations.Nls

/**
 * 1. create all named types (without inhereting others)
 *    - this way we get recursive types
 * 2. fill in dependencies of named types (i.e. fields)
 * 3. resolve everything else
 *
 */
@Suppress("DEPRECATION")
internal class Builder(
    val oapi: OpenAPI
) {

    /**
     * Assigned only at the end of build(); reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: ApiModel

    /**
     * Its problemsList is what build() returns next to the model.
     */
    val problems: ProblemHolder = ProblemHolder()

    /**
     * Named objects (models - aka `components/schemas`).
     * Map of names to the built type and the original schema.
     */
    val namedTypes: MutableMap<String, Pair<ApiDocType, Schema<*>?>> = mutableMapOf()

    /**
     * Keyed by component name; buildSecurity looks requirement names up here, and a name missing
     * from this map drops its whole requirement.
     */
    val securitySchemas: MutableMap<String, ApiSecurityScheme> = mutableMapOf()

    /**
     * Used by buildHeader to resolve `$ref` headers; filled before responses so that response
     * components can resolve header references.
     */
    val headers: MutableMap<String, ApiParam> = mutableMapOf()

    /**
     * Only responses for which buildResponse returned non-null are stored; a `$ref` response is
     * resolved only if its target was stored earlier in the same iteration.
     */
    val responses: MutableMap<String, ApiResponse> = mutableMapOf()

    /**
     * Holds only links that have an operationId or an operationRef; a response link whose `$ref`
     * name is missing here is kept with a null value.
     */
    val links: MutableMap<String, ApiLink> = mutableMapOf()

    /**
     * Each callback component is flattened into the path items of all its expressions; operation
     * callbacks with a `$ref` take this list as it is.
     */
    val callbacks: MutableMap<String, List<ApiPathItem>> = mutableMapOf()

    val requestParameters: MutableMap<String, ApiParam> = mutableMapOf()

    val requestBodies: MutableMap<String, List<HttpBody>> = mutableMapOf()

    /**
     * Collected last, so a `$ref` from a callback component, or from a path item component
     * collected before its target, finds nothing here.
     */
    val pathItems: MutableMap<String, List<ApiPathItem>> = mutableMapOf()


    /**
     * Returns the model together with the problems gathered in `problems`.
     */
    fun build(): MayBeProblem<ApiModel> {
        // Components are collected in a fixed order; callbacks are built before pathItems, so a
        // $ref from one of them to a path item component finds nothing and resolves to an empty
        // list.
        collectComponents()
        // Must run after collectComponents has prebuilt every named type, so that buildType inside
        // fields can resolve a `$ref` to any name, including the type's own.
        finishNamedTypes()
        // the "main" part
        val servers = oapi.servers?.map { it.url } ?: emptyList()
        // Keys are path plus method; toMap keeps the last item when two entries share a key.
        val paths = buildEndpoints(oapi.paths)
        val webhooks = buildWebhooks(oapi.webhooks)
        // Keeps only the built types and drops the source schemas that were held for the finishing
        // pass.
        val namedTypes = namedTypes.mapValues { it.value.first }

        model = ApiModel(servers, paths, webhooks, namedTypes)

        return MayBeProblem.result(model, problems.problemsList)
    }

    /**
     * Order matters: links and headers are collected before responses, because buildResponse reads
     * `links` and `headers` for `$ref` entries.
     */
    fun collectComponents() {
        collectNamedTypes(oapi.components?.schemas ?: emptyMap())
        collectSecuritySchemas(oapi.components?.securitySchemes ?: emptyMap())
        collectLinks(oapi.components?.links ?: emptyMap())
        collectRequestParameters(oapi.components?.parameters ?: emptyMap())
        collectRequestBodies(oapi.components?.requestBodies ?: emptyMap())
        collectHeaders(oapi.components?.headers ?: emptyMap())
        collectResponses(oapi.components?.responses ?: emptyMap())
        collectCallbacks(oapi.components?.callbacks ?: emptyMap())
        collectPathItems(oapi.components?.pathItems ?: emptyMap())
    }

    /**
     * Method keys are dropped; the list is re-keyed onto the referencing path by buildPathItem.
     */
    private fun collectPathItems(pathItems: Map<String, PathItem>) = pathItems.forEach { (pathName, pathItem) ->
        val path = buildPathItem(pathItem, pathName).map { it.second }
        this.pathItems[pathName] = path
    }

    /**
     * Stores a shell type with its schema; the schema is needed later by finishNamedType.
     */
    private fun collectNamedTypes(schemas: Map<@NlsSafe String, Schema<*>>) = schemas.forEach { (typeName, schema) ->
        namedTypes[typeName] = prebuildType(schema, typeName) to schema
    }


    private fun collectSecuritySchemas(securitySchemas: Map<String, SecurityScheme>) =
        securitySchemas.forEach { (schemaName, schema) ->
            this.securitySchemas[schemaName] = buildSecuritySchema(schema, schemaName)
        }

    /**
     * A link with neither operationId nor operationRef is skipped and leaves no entry.
     */
    private fun collectLinks(map: Map<String, Link>) = map.forEach { (linkName, link) ->
        val link = buildLink(linkName, link) ?: return@forEach
        this.links[linkName] = link
    }


    /**
     * A Callback maps runtime expressions to path items; all of its items are merged into one
     * list.
     */
    private fun collectCallbacks(callbacks: Map<String, Callback>) = callbacks.forEach { (callbackName, callback) ->
        val callbackPathItems = callback.flatMap { (path, pathItem) ->
            buildPathItem(pathItem, path).map { it.second }
        }

        this.callbacks[callbackName] = callbackPathItems
    }

    /*
    Types construction:

    1. lazy - lazy-build types properties in endpoints (depends on `known` types)
    2. known - build types that are references, the ones in `schemas` (depends on eager types)
    3. eager - build dependencies while building it (i.e. props of object)
     */


    // Prebuilders for named types; their dependencies are filled in by finishNamedType
    private fun prebuildType(schema: Schema<*>?, typeName: String?): ApiDocType {
        // A missing schema yields the shared null type instead of failing.
        if (schema == null) return ApiDocType.nullType

        // The checks are ordered: enum wins over everything, so `type: string` with an `enum`
        // becomes an enum type; properties without a type mean an object; otherwise the single
        // `type` is used, then the `types` set.
        return when {
            schema.enum != null -> buildEnumType(schema, typeName, isKnownType = true)

            schema.combinations != null -> prebuildCombinationType(schema, typeName)

            schema.properties != null && schema.type == null -> prebuildObjectType(schema, typeName)

            schema.type != null -> prebuildSimpleType(schema.type, schema, typeName)

            else -> prebuildMultipleType(schema.types, schema, typeName)
        }
    }

    /**
     * Named primitives are marked as known types; any unlisted type string, such as "null",
     * becomes the null type.
     */
    private fun prebuildSimpleType(@NlsSafe type: String, schema: Schema<*>, typeName: String?): ApiDocType =
        when (type) {
            "object" -> prebuildObjectType(schema, typeName)
            "array" -> prebuildArrayType(schema, typeName)
            "number",
            "string",
            "int",
            "bool", "boolean",
            "integer" ->
                buildPrimitiveType(
                    ApiDocPrimitiveType.Primitive.parse(type),
                    schema,
                    type,
                    isKnownType = true
                )

            else -> ApiDocType.nullType
        }

    private fun prebuildMultipleType(types: MutableSet<String>?, schema: Schema<*>, typeName: String?): ApiDocType {
        // A schema that has neither `type` nor `types` ends up here as the null type.
        if (types == null) return ApiDocType.nullType

        // complicated stuff - POJO in json-schema - that's object
        if ("object" in types) {
            // When "object" is among several types the whole schema is built as an object named
            // after the component, or the combined type names if there is none, and the other
            // types are not kept as separate variants.
            return prebuildObjectType(schema, typeName ?: types.combineIntoTypeName())
        }

        // A one-element set is treated like a single type; for example, {"string", "integer"}
        // gives a multiple type with two primitive variants, both built from the same schema.
        return if (types.size == 1) prebuildSimpleType(types.firstOrNull() ?: return ApiDocType.nullType, schema, typeName)
        else ApiDocMultipleType(
            schema.example ?: schema.examples?.firstOrNull(),
            MdConverter.create(schema.description),
            isNamedType = true,
            types.map { prebuildSimpleType(it, schema, typeName) }
        )
    }

    /**
     * Leaves itemsType unset; finishArrayType fills it after all named types exist.
     */
    private fun prebuildArrayType(schema: Schema<*>, typeName: String?): ApiDocArrayType {
        // The schema's title takes precedence over the component name.
        val typeName = schema.title ?: typeName

        return ApiDocArrayType(
            typeName,
            MdConverter.create(schema.description),
            schema.example ?: schema.examples?.firstOrNull(),
            isNamedType = true
        )
    }

    /**
     * The name falls back from title to component name to a localized default; fields are filled
     * later by finishObjectType.
     */
    private fun prebuildObjectType(schema: Schema<*>, typeName: String?): ApiDocObjectType {
        val title = schema.title ?: typeName ?: NebulaBundle.message("ApiDoc.object.name")
        return ApiDocObjectType(
            title,
            MdConverter.create(schema.description),
            schema.example ?: schema.examples?.firstOrNull(),
            isNamedType = true,
            enableAdditionalProperties = (schema.additionalProperties as? Boolean) ?: false
        )
    }

    /**
     * Variants are left empty here and are set by finishCombinationType.
     */
    private fun prebuildCombinationType(schema: Schema<*>, typeName: String?): ApiDocType {
        return ApiDocCombinationType(MdConverter.create(schema.description), schema.title ?: typeName, schema.combinationTypeName, true)
    }

    /**
     * Null responses and responses whose build yields null are skipped.
     */
    private fun collectResponses(responses: Map<String, io.swagger.v3.oas.models.responses.ApiResponse?>) =
        responses.forEach { (responseName, response) ->
            if (response == null) return@forEach
            val apiResponse = buildResponse(response) ?: return@forEach
            this.responses[responseName] = apiResponse
        }

    private fun collectRequestParameters(requests: Map<String, Parameter>) = requests.forEach { (paramName, param) ->
        val apiParam = buildParam(param) ?: return@forEach
        requestParameters[paramName] = apiParam
    }

    /**
     * Only the body content is kept, one HttpBody per media type; the component's description and
     * required flag are not stored.
     */
    private fun collectRequestBodies(requestBodies: Map<String, RequestBody>) = requestBodies.forEach { (bodyName, body) ->
        this.requestBodies[bodyName] = buildHttpBodyContent(body.content)
    }

    /**
     * Built directly from the header itself, so a `$ref` inside a header component is not
     * followed.
     */
    private fun collectHeaders(headersSchemas: Map<String, Header>) = headersSchemas.forEach { (headerName, header) ->
        headers[headerName] = buildHeaderSchema(headerName, header)
    }


    // builders that expect schema to be built
    private fun finishNamedTypes() = namedTypes.forEach { (_, pair) ->
        finishNamedType(pair.first, pair.second)
    }

    /**
     * Enum, primitive, multiple and null types are complete after prebuilding and need no second
     * pass.
     */
    private fun finishNamedType(type: ApiDocType, schema: Schema<*>?) {
        when (type) {
            is ApiDocArrayType -> finishArrayType(type, schema)
            is ApiDocObjectType -> finishObjectType(type, schema)
            is ApiDocCombinationType -> finishCombinationType(type, schema)
            else -> {}
        }
    }

    private fun finishCombinationType(type: ApiDocCombinationType, schema: Schema<*>?) {
        if (schema == null) return

        // A variant that is a `$ref` resolves through buildType to the shared named shell.
        type.variants = schema.combinations?.map { buildType(it) } ?: emptyList()
    }

    /**
     * Each property is built eagerly through buildType; a `$ref` property such as Node.next
     * pointing at Node gets the existing shell, so recursion ends.
     */
    private fun finishObjectType(type: ApiDocObjectType, schema: Schema<*>?) {
        if (schema == null) return

        val required = schema.required ?: emptyList()
        val props = schema.properties ?: emptyMap()

        val fields = props.map { (propName, oaProp) ->
            val propType = buildType(oaProp)
            // Only names listed in `required` are marked required; for example, required ["id"]
            // with properties id and name marks only id.
            ApiDocField(propName, MdConverter.create(oaProp.description), required.contains(propName)) { propType }
        }

        type.fields = fields
    }

    private fun finishArrayType(type: ApiDocArrayType, schema: Schema<*>?) {
        if (schema == null) return
        // A missing `items` gives the null type as the item type.
        type.itemsType = buildType(schema.items)
    }

    // Builders that expect schema to built

    private fun buildType(schema: Schema<*>?, typeName: String? = null): ApiDocType {
        // Inline builder, used for fields, variants, items and lazily for parameter, header and
        // body types.
        if (schema == null) return ApiDocType.nullType

        // A `$ref` short-circuits and ignores any other keywords on the schema; an unknown name
        // resolves to the null type.
        schema.`$ref`?.let { return namedTypes[DeprecatedPaths.getNameOf(it)]?.first ?: ApiDocType.nullType }

        return when {
            schema.enum != null -> {
                // inline enum
                buildEnumType(schema, typeName)
            }

            // Inline combinations are built eagerly, each variant resolved by buildType.
            schema.combinations != null -> buildCombinationType(schema, typeName, schema.combinations!!)

            schema.properties != null && schema.type == null -> buildObjectType(schema, typeName)

            schema.type != null -> buildSimpleType(schema.type, schema, typeName)

            else -> buildMultipleType(schema.types, schema, typeName)
        }
    }

    /**
     * Same mapping as prebuildSimpleType, except that primitives are not marked as known types.
     */
    private fun buildSimpleType(@NlsSafe type: String, schema: Schema<*>, typeName: String? = null): ApiDocType =
        when (type) {
            "object" -> buildObjectType(schema, typeName)
            "array" -> buildArrayType(schema, typeName)
            "number",
            "string",
            "int",
            "bool", "boolean",
            "integer" ->
                buildPrimitiveType(
                    ApiDocPrimitiveType.Primitive.parse(type),
                    schema,
                    type,
                    isKnownType = false
                )

            else -> ApiDocType.nullType
        }


    private fun buildMultipleType(types: MutableSet<String>?, schema: Schema<*>, typeName: String?): ApiDocType {
        if (types == null) return ApiDocType.nullType

        // complicated stuff - POJO in json-schema - that's object
        if ("object" in types) {
            // Unlike the prebuild path, the object is always named after the combined type names,
            // and `typeName` is ignored.
            return buildObjectType(schema, types.combineIntoTypeName())
        }

        return if (types.size == 1) buildSimpleType(types.firstOrNull() ?: return ApiDocType.nullType, schema, typeName)
        else ApiDocMultipleType(
            schema.example ?: schema.examples?.firstOrNull(),
            MdConverter.create(schema.description),
            isNamedType = false,
            types.map { buildSimpleType(it, schema, typeName) }
        )
    }


    /**
     * operationId takes precedence over operationRef; the final flag is true only when an
     * operationId exists, so a link with only an operationRef stores the ref with false.
     */
    private fun buildLink(@Nls linkName: String, link: Link): ApiLink? {
        val operationId = link.operationId ?: link.operationRef ?: return null
        return ApiLink(
            linkName,
            operationId,
            MdConverter.create(link.mdDescription),
            link.operationId != null
        )
    }

    /**
     * Maps the scheme type to its model; a scheme whose type matches none of these cases is
     * described only by its component name.
     */
    private fun buildSecuritySchema(scheme: SecurityScheme, @Nls typeName: String?): ApiSecurityScheme {
        return when (scheme.type) {
            // API key schemes fall back to a localized default parameter name when `name` is
            // absent.
            SecurityScheme.Type.APIKEY -> ApiKeySecuritySchema(
                MdConverter.create(scheme.description),
                scheme.name ?: NebulaBundle.message("ApiDoc.param.name.default"),
                scheme.location
            )

            SecurityScheme.Type.HTTP -> ApiHttpSecurityScheme(
                scheme.name,
                MdConverter.create(scheme.description),
                scheme.apiSchema,
                scheme.bearerFormat
            )

            SecurityScheme.Type.MUTUALTLS -> ApiMutualTLSSecurityScheme(scheme.name, MdConverter.create(scheme.description))

            SecurityScheme.Type.OAUTH2 -> ApiOAuth2SecuritySchema(
                scheme.name,
                MdConverter.create(scheme.description),
                scheme.flows?.let { buildFlows(it) } ?: emptyMap()
            )

            // No flows are taken from OpenID Connect schemes; the flow map is always empty.
            SecurityScheme.Type.OPENIDCONNECT -> ApiOpenIdConnectSecuritySchema(
                scheme.name,
                MdConverter.create(scheme.description),
                scheme.openIdConnectUrl,
                emptyMap()
            )

            else -> ApiUnknownSecuritySchema(MdConverter.create(typeName))
        }
    }

    /**
     * Includes only the flows that are present, so a scheme with no flows gives an empty map.
     */
    private fun buildFlows(flow: OAuthFlows): Map<OAuthFlowType, ApiOAuth2SecuritySchema.ApiOAuthFlow> = buildMap {
        flow.implicit?.let { put(OAuthFlowType.IMPLICIT, buildOAuthFlow(it)) }
        flow.password?.let { put(OAuthFlowType.PASSWORD, buildOAuthFlow(it)) }
        flow.clientCredentials?.let { put(OAuthFlowType.CLIENT_CREDENTIALS, buildOAuthFlow(it)) }
        flow.authorizationCode?.let { put(OAuthFlowType.AUTHORIZATION_CODE, buildOAuthFlow(it)) }
    }


    /**
     * Built in one pass; nested item schemas recurse through buildType, as deep as the schema is
     * nested.
     */
    private fun buildArrayType(
        schema: Schema<*>,
        typeName: String?
    ): ApiDocType {
        val type = ApiDocArrayType(
            schema.title ?: typeName,
            MdConverter.create(schema.description),
            schema.example ?: schema.examples?.firstOrNull(),
        )

        type.itemsType = buildType(schema.items)
        return type
    }

    /**
     * Like prebuildObjectType followed by finishObjectType, but done in one pass and not marked as
     * named.
     */
    private fun buildObjectType(schema: Schema<*>, typeName: String?): ApiDocType {
        val title = schema.title ?: typeName ?: NebulaBundle.message("ApiDoc.object.name")
        val type = ApiDocObjectType(
            title,
            MdConverter.create(schema.description),
            schema.example ?: schema.examples?.firstOrNull(),
            enableAdditionalProperties = (schema.additionalProperties as? Boolean) ?: false
        )

        val required = schema.required ?: emptyList()
        val props = schema.properties ?: emptyMap()

        val fields = props.map { (propName, oaProp) ->
            val propType = buildType(oaProp)
            ApiDocField(propName, MdConverter.create(oaProp.description), required.contains(propName)) { propType }
        }

        type.fields = fields
        return type
    }


    /**
     * `fields` is the schema's combination list; each element becomes one variant.
     */
    private fun buildCombinationType(schema: Schema<*>, typeName: String?, fields: List<Schema<*>>): ApiDocType {
        val type =
            ApiDocCombinationType(MdConverter.create(schema.description), schema.title ?: typeName, schema.combinationTypeName)
        type.variants = fields.map { buildType(it) }
        return type
    }


    private fun buildPrimitiveType(
        primitiveType: ApiDocPrimitiveType.Primitive,
        schema: Schema<*>,
        @Nls type: String,
        isKnownType: Boolean = false
    ): ApiDocType {
        // The label is the type name with schema.primitiveFormat appended.
        val type = type + (schema.primitiveFormat)

        // note: enum types are done via enum
        val example = schema.example?.toString() ?: schema.examples?.firstOrNull()?.toString()

        return ApiDocPrimitiveType(primitiveType, type, example, schema.format, isKnownType)
    }

    /*
    handles enum-types and their titles
     */
    private fun buildEnumType(schema: Schema<*>, typeName: String?, isKnownType: Boolean = false): ApiDocType {
        return ApiDocEnumType(
            schema.enum.map { it?.toString() ?: "null" },
            MdConverter.create(schema.description),
            name = schema.title ?: typeName ?: NebulaBundle.message("ApiDoc.enum.name"),
            example = schema.example?.toString() ?: schema.examples?.firstOrNull()?.toString(),
            isNamedType = isKnownType
        )
    }


    /**
     * Webhooks are keyed by their name in place of a path; duplicate keys keep the last item.
     */
    private fun buildWebhooks(webhooks: Map<String, PathItem>?): Map<ApiPathMethod, ApiPathItem> {
        if (webhooks == null) return emptyMap()

        val webhookItems = webhooks.flatMap { (name, pathItem) ->
            buildPathItem(pathItem, name)
        }

        return webhookItems.toMap()
    }

    /**
     * Absent `paths` gives an empty map and no endpoints.
     */
    private fun buildEndpoints(oaPaths: Paths?): Map<ApiPathMethod, ApiPathItem> {
        if (oaPaths == null) return emptyMap()

        val paths: List<Pair<ApiPathMethod, ApiPathItem>> = oaPaths.flatMap { (path, oaPathItem) ->
            buildPathItem(oaPathItem, path)
        }
        return paths.toMap()
    }

    /**
     * Returns one pair per HTTP method defined on the item.
     */
    private fun buildPathItem(pathItem: PathItem?, path: String): List<Pair<ApiPathMethod, ApiPathItem>> {
        pathItem ?: return emptyList()

        // A referencing path item is replaced by copies of the collected component's items, each
        // moved onto this path; an unknown name yields no endpoints, and the item's other fields
        // are ignored.
        pathItem.`$ref`?.let { ref ->
            val oaPathItem = pathItems[DeprecatedPaths.getNameOf(ref)]
            return oaPathItem?.map {
                val item = it.changePath(path)
                item.pathMethod to item
            } ?: emptyList()
        }


        // Path-level parameters are handed to every operation, which may override them in
        // buildRequest.
        val universalParameters = pathItem.parameters ?: mutableListOf()
        return pathItem.methods.map { (m, item) ->
            val method = ApiMethod(m)
            val key = ApiPathMethod(path, method)
            key to buildEndpoint(key, item, pathItem, universalParameters)
        }
    }

    private fun buildEndpoint(
        pathMethod: ApiPathMethod,
        operation: Operation,
        pathItem: PathItem,
        universalParameters: List<Parameter>
    ): ApiPathItem {
        val request = buildRequest(operation, universalParameters)

        // Null responses and `$ref` responses that cannot be resolved are dropped from the
        // status-code map.
        val responses: Map<StatusCode, ApiResponse> = operation.responses?.mapNotNull { (statusCode, response) ->
            if (response == null) return@mapNotNull null

            val response = buildResponse(response) ?: return@mapNotNull null
            StatusCode(statusCode) to response
        }?.toMap() ?: emptyMap()

        // Referenced callbacks come from the collected map, and inline ones are built here; the
        // result is null, not empty, when no callback produced an item.
        val callbacks = operation.callbacks?.let { callbackMap ->
            callbackMap.entries.mapNotNull { (_, callback) ->
                if (callback.`$ref` != null) {
                    this.callbacks[DeprecatedPaths.getNameOf(callback.`$ref`)]?.map { it.pathMethod to it }
                }
                else callback.flatMap { (path, pathItem) -> buildPathItem(pathItem, path) }
            }.flatten().toMap().takeIf { it.isNotEmpty() }
        }

        // Operation-level text wins, and the path item's description and summary are only
        // fallbacks.
        val description = operation.description ?: pathItem.description
        val summary = operation.summary ?: pathItem.summary

        return ApiPathItem(
            pathMethod,
            request,
            responses,
            summary,
            MdConverter.create(description),
            operation.tags ?: emptyList(),
            operation.collectUnresolvedReferencesProblems(),
            operation.operationId,
            callbacks,
        )
    }

    private fun buildResponse(response: io.swagger.v3.oas.models.responses.ApiResponse): ApiResponse? {
        // A `$ref` returns the collected response, or null if it is unknown, and the caller then
        // drops it.
        response.`$ref`?.let { return responses[DeprecatedPaths.getNameOf(it)] }

        // Headers with an unresolvable `$ref` are dropped.
        val headers = response.headers?.mapNotNull { (headerName, header) ->
            buildHeader(headerName, header)
        } ?: emptyList()

        val httpBody = buildHttpBodyContent(response.content)

        // Links with an unknown `$ref` are kept under their name with a null value.
        val links = response.links?.map { (linkName, link) ->
            if (link.`$ref` != null) return@map linkName to this.links[DeprecatedPaths.getNameOf(link.`$ref`)]
            else linkName to buildLink(linkName, link)
        }?.toMap()

        // A missing description is converted from an empty string.
        return ApiResponse(headers, httpBody, MdConverter.create(response.description ?: ""), links = links)
    }

    /**
     * Operation parameters come first, followed by path-level ones that no operation parameter
     * overrides by the same name and location; for example, a path-level path `id` is dropped when
     * the operation also declares a path `id`, but kept if the operation's `id` is in query.
     */
    private fun buildRequest(operation: Operation, universalParameters: List<Parameter>): ApiRequest {
        return ApiRequest(
            buildParams((operation.parameters ?: emptyList()) + universalParameters.filter { u ->
                operation.parameters?.none { it.name != null && it.name == u.name && it.`in` == u.`in` } ?: true
            }),
            buildHttpBody(operation.requestBody),
            operation.requestBody?.let { MdConverter.create(it.description) },
            bodyRequired = operation.requestBody?.required ?: DEFAULT_REQUIRED,
            securityScheme = buildSecurity(operation.security ?: oapi.security ?: emptyList())
        )
    }

    /**
     * Callers always pass a non-null list; a null input would return null.
     */
    private fun buildSecurity(requirements: List<SecurityRequirement>?): List<ApiRequestSecuritySchema>? {
        if (requirements == null) return null

        // a requirement referring to an unknown scheme is dropped as a whole
        return requirements.flatMap { requirement ->
            requirement.map { (name, scopes) ->
                val schema = securitySchemas[name] ?: return@flatMap emptyList()
                ApiRequestSecuritySchema(schema, scopes)
            }
        }
    }

    private fun buildParams(parameters: List<Parameter>): List<ApiParam> {
        return parameters.mapNotNull { buildParam(it) }
    }

    private fun buildParam(parameter: Parameter?): ApiParam? {
        if (parameter == null) return null

        // A referenced parameter resolves from the collected map; an unknown one gives null and is
        // dropped by buildParams.
        parameter.`$ref`?.let { return requestParameters[DeprecatedPaths.getNameOf(it)] }

        // The parameter type is built lazily through the lambda, so its schema is resolved only
        // when it is read.
        return ApiParam(
            parameter.name ?: NebulaBundle.message("ApiDoc.param.name.default"),
            parameter.required ?: false,
            MdConverter.create(parameter.description),
            type@{ buildType(parameter.schema) },
            parameter.location
        )
    }

    /**
     * A `$ref` header with an unknown name gives null and is dropped by buildResponse.
     */
    private fun buildHeader(@Nls headerName: String, oaHeader: Header): ApiParam? {
        oaHeader.`$ref`?.let { return headers[DeprecatedPaths.getNameOf(it)] }
        return buildHeaderSchema(headerName, oaHeader)
    }

    /**
     * Headers are always marked required, whatever the header declares.
     */
    private fun buildHeaderSchema(@Nls headerName: String, oaHeader: Header) = ApiParam(
        headerName,
        required = true,
        MdConverter.create(oaHeader.description),
        type@{ buildType(oaHeader.schema) },
        ApiParam.Location.HEADER
    )


    private fun buildHttpBodyContent(content: Content?): List<HttpBody> {
        if (content == null) return emptyList()

        // Each media type becomes one body; the example falls back to the value of the first named
        // example.
        return content.map { (mime, media) ->
            HttpBody(
                ContentType(mime),
                media.example ?: media.examples?.entries?.firstOrNull()?.value?.value,
                type@{ buildType(media.schema) }
            )
        }
    }

    private fun buildHttpBody(requestBody: RequestBody?): List<HttpBody> {
        if (requestBody == null) return emptyList()

        // A referenced body resolves to the collected list, or to no bodies when the name is
        // unknown.
        if (requestBody.`$ref` != null) {
            return requestBodies[DeprecatedPaths.getNameOf(requestBody.`$ref`)] ?: emptyList()
        }

        return buildHttpBodyContent(requestBody.content)
    }


    /**
     * Missing scopes become an empty map.
     */
    private fun buildOAuthFlow(flow: OAuthFlow) = ApiOAuth2SecuritySchema.ApiOAuthFlow(
        flow.authorizationUrl,
        flow.tokenUrl,
        flow.refreshUrl,
        flow.scopes ?: emptyMap()
    )

    companion object {
        // Used as the body-required flag when the request body does not set `required`.
        const val DEFAULT_REQUIRED = false

        const val OAPI_IN_PATH = "path"
        const val OAPI_IN_HEADER = "header"
        const val OAPI_IN_QUERY = "query"
    }
}
