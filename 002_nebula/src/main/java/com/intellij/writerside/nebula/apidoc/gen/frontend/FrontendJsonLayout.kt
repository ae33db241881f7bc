/*
 * Turns API documentation models (requests, responses, callbacks and standalone types) into trees
 * of FrontendApiParam entries and request groups for the frontend. Each companion layout call
 * makes a new builder, so the id counter, the recursion stack and the problem holder belong to
 * that one call. Request data flows from buildRequestLayout through the security, parameter and
 * body builders. Every field then goes through buildField into buildTypeContents, which walks
 * nested types, pushing each on parentTypes so it can mark recursion and stop at a depth limit. A
 * type name becomes an article link when objects are displayed or the type's contents allow it.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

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
import com.intellij.writerside.nebula.apidoc.ApiOAuth2SecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiOpenIdConnectSecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiParam
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.ApiPathMethod
import com.intellij.writerside.nebula.apidoc.ApiRequest
import com.intellij.writerside.nebula.apidoc.ApiRequestSecuritySchema
import com.intellij.writerside.nebula.apidoc.ApiResponse
import com.intellij.writerside.nebula.apidoc.ApiSecurityScheme
import com.intellij.writerside.nebula.apidoc.HttpBody
import com.intellij.writerside.nebula.apidoc.StatusCode
import com.intellij.writerside.nebula.apidoc.contentTypes
import com.intellij.writerside.nebula.apidoc.collectors.ApiDocIndexCollector
import com.intellij.writerside.nebula.apidoc.gen.MdDescriptionRenderer
import com.intellij.writerside.nebula.apidoc.gen.markup.GenerationOptions

import java.util.concurrent.atomic.AtomicLong

import nebula.core.compiler.ProblemHolder
import nebula.core.problems.MayBeProblem
import nebula.util.i18n.NebulaBundle
import nebula.util.i18n.NebulaBundle.message

import org.jetbrains.annotations.Nls
import com.intellij.writerside.nebula.apidoc.ApiDocMissingType

/**
 * Builds layouts with mutable per-instance state, so it is created only through the companion
 * layout functions and used for a single layout.
 */
internal class FrontendJsonLayout private constructor(
  private val generationOptions: GenerationOptions,
) {
  /**
   * Created on the first description that is rendered, so layouts without descriptions never build
   * a renderer.
   */
  private val descriptionRenderer by lazy {
    MdDescriptionRenderer.create(
      generationOptions.module, generationOptions.product,
    )
  }
  /**
   * Every companion layout function hands these problems to MayBeProblem.result along with the
   * built layout.
   */
  private val problems = ProblemHolder()
  // Types currently being expanded, used to detect recursion and limit depth
  private val parentTypes = ArrayDeque<ApiDocType>()
  /**
   * The closure captures its own counter starting at 0, so ids run "api_doc_1", "api_doc_2" and so
   * on, and are unique only within one builder instance.
   */
  private val generateId: () -> String = run {
    val atomicLong = AtomicLong(0);
    { "api_doc_${atomicLong.incrementAndGet()}" }
  }

  /**
   * Output order is the security group first, then one group per parameter location, then the body
   * group. Null groups are dropped, and the result is null rather than an empty list when nothing
   * remains.
   */
  fun buildRequestLayout(request: ApiRequest): List<FrontendApiRequestParamGroup>? {
    val securitySchemas = buildSecurityGroup(request.securityScheme)
    val additionalParameters = buildSecurityParameters(request.securityScheme)

    // Security-derived parameters are appended before grouping, so an API key sent in a header
    // lands in the same group as the request's other header parameters. groupBy keeps the order in
    // which locations first appear.
    val requestParamsLayout = (request.params + additionalParameters)
      .groupBy { it.location }
      .map { (location, params) ->
        buildRequestParameterGroup(params, location.kind)
      }

    val bodiesLayout = buildBodyField(request.bodies, request.bodyRequired)

    return (listOf(securitySchemas) + requestParamsLayout + bodiesLayout)
      .filterNotNull()
      .takeIf { it.isNotEmpty() }
  }

  /**
   * Builds one callback per method/path pair, whose contents are its request groups followed by
   * one response per status code. A callback with no request layout gets an empty list rather than
   * null.
   */
  private fun buildCallbacksLayout(map: Map<ApiPathMethod, ApiPathItem>): FrontendCallbacksGroup {
    return FrontendCallbacksGroup(
      callbacks = map.map { (method, item) ->
        val request = buildRequestLayout(item.request).orEmpty()
        val responses = item.responses.map { (statusCode, response) ->
          buildResponseLayout(response, statusCode)
        }

        FrontendCallback(method.path, method.method.name, item.description?.html, request + responses)
      }
    )
  }


  /**
   * Body fields come before header fields in contents. links stays null when the response has no
   * links map, and entries whose link is null are dropped.
   */
  fun buildResponseLayout(response: ApiResponse, status: StatusCode): FrontendApiResponse {
    val contents = response.bodies.map { buildBody(it) }
    val links = response.links?.mapNotNull { (linkName, link) ->
      buildLinks(linkName, link)
    }
    val headers = response.headers
      .map { buildField(it, NebulaBundle.message("ApiDoc.kind.response.header", it.name)) }
    val description = descriptionRenderer.renderDescription(response.description)

    return FrontendApiResponse(
      statusCode = status.code,
      statusType = status.kind.name,
      name = null,
      description = description,
      contentType = response.bodies.contentTypes,
      contents = contents + headers,
      links = links
    )
  }


  /**
   * Lays out a type as a root entry, so required and recursive stay null. Contents become an empty
   * list when the type yields none.
   */
  private fun buildTypeLayout(type: ApiDocType): FrontendApiParam {
    val name = type.name
    val description: String? = descriptionRenderer.renderDescription(type.description)
    val kind = type.typeKind()
    val contentLabel = type.contentLabel
    val contents = buildTypeContents(type)?.members.orEmpty()

    return FrontendApiParam(
      id = generateId(),
      name = name,
      description = description,
      required = null,
      typeKind = kind,
      recursive = null,
      contentsLabel = contentLabel,
      contents = contents,
      typeName = name
    )
  }

  /**
   * Each parameter becomes a field, and the group header is the location kind string.
   */
  private fun buildRequestParameterGroup(
    params: List<ApiParam>,
    paramsLocation: String,
  ): FrontendApiRequestParamGroup? {
    val paramsLayout = params.map { buildField(it) }
    if (paramsLayout.isEmpty()) return null
    return FrontendApiRequestParamGroup(
      header = paramsLocation,
      contents = paramsLayout,
    )
  }

  /**
   * Each body becomes one entry named by its MIME type, and the single bodyRequired flag is
   * applied to every body.
   */
  private fun buildBodyField(bodies: List<HttpBody>, bodyRequired: Boolean): FrontendApiRequestParamGroup? {
    if (bodies.isEmpty()) return null
    val contents = bodies.map { buildBody(it, bodyRequired) }
    return FrontendApiRequestParamGroup(
      contentType = bodies.contentTypes,
      header = message("api.doc.schema.object.body"),
      contents = contents
    )
  }

  /**
   * The checks run in order: null gives null, a type already on the stack gives RECURSIVE, and the
   * depth limit gives LAST. With depth 1, a root object's own fields are built at stack size 0
   * (0+1 > 1 is false). Its nested types then see stack size 1, and 1+1 > 1 yields LAST.
   */
  private fun buildTypeContents(type: ApiDocType?): TypeContents? {
    if (type == null) return null
    // Matching uses equals on the types being expanded, so a self-referencing object is caught on
    // its second appearance in the chain.
    if (parentTypes.contains(type)) return TypeContents.RECURSIVE
    // Default nesting limit is 8 when no depth is configured
    if (parentTypes.size + 1 > (generationOptions.depth ?: 8)) {
      return TypeContents.LAST
    }

    // Arrays are not pushed, so depth counts only the types that wrap members. An array's item
    // type still goes through the same recursion and depth checks.
    if (type is ApiDocArrayType) {
      return buildArrayType(type)
    }

    // The push must come before the fields are built, so a field that refers back to an ancestor
    // resolves to RECURSIVE instead of expanding without end.
    parentTypes.addLast(type)

    val jsonType = when (type) {
      is ApiDocObjectType -> {
        TypeContents(type.fields.map { buildField(it) })
      }
      is ApiDocCombinationType -> {
        TypeContents(
          type.variants.map {
            // Each variant is wrapped as a non-required field whose type lambda returns the
            // variant. The empty overridden name is non-null, so it replaces the variant name in
            // the entry.
            buildField(ApiDocField(it.name, null, false) { it }, "")
          }
        )
      }
      is ApiDocEnumType -> {
        TypeContents(
          type.options.map {
            // Enum options become bare primitive entries with no description or type name.
            FrontendApiParam(generateId(), it, typeKind = "PRIMITIVE")
          }
        )
      }
      is ApiDocMultipleType -> buildTypeContents(type.mainType)
      else -> null
    }

    // Popping restores the stack for sibling fields. Without it, a type seen once would be
    // reported as recursive in unrelated branches.
    parentTypes.removeLast()

    return jsonType
  }

  /**
   * Passes the item type's members, recursion flag and link flag straight through, so an array
   * shows the contents of its items. It yields null when the items have no contents.
   */
  private fun buildArrayType(array: ApiDocArrayType): TypeContents? {
    val itemsTypeContents = buildTypeContents(array.itemsType) ?: return null
    return TypeContents(
      members = itemsTypeContents.members,
      recursive = itemsTypeContents.recursive,
      buildLinkIsPossible = itemsTypeContents.buildLinkIsPossible
    )
  }

  /**
   * Returns null for a missing or empty list. One scheme can add several entries, because OAuth2
   * gives one per flow.
   */
  private fun buildSecurityGroup(securityScheme: List<ApiRequestSecuritySchema>?): FrontendApiRequestParamGroup? {
    if (securityScheme.isNullOrEmpty()) {
      return null
    }
    return FrontendApiRequestParamGroup(
      header = message("api.doc.schema.object.security"),
      contents = securityScheme.flatMap { buildSecurity(it) }
    )
  }

  /**
   * Only API-key and HTTP schemes produce extra parameters; other scheme kinds are skipped.
   */
  private fun buildSecurityParameters(securityScheme: List<ApiRequestSecuritySchema>?): List<ApiParam> =
    securityScheme?.mapNotNull { buildSecurityParam(it.securitySchema) } ?: emptyList()

  private fun buildSecurity(requestSchema: ApiRequestSecuritySchema): List<FrontendApiParam> =
    when (val securityScheme = requestSchema.securitySchema) {
      is ApiOpenIdConnectSecuritySchema -> {
        listOf(buildOpenIdConnect(securityScheme, requestSchema.scopes))
      }

      is ApiOAuth2SecuritySchema -> {
        buildOauth(securityScheme, requestSchema.scopes)
      }

      else -> {
        // For other schemes, typeName is the HTTP scheme kind or the API-key parameter name.
        // contents is null even though a scopes label is set.
        listOf(
          FrontendApiParam(
            id = generateId(),
            name = securityScheme.name,
            description = securityScheme.description?.html ?: securityScheme.builtDescription,
            typeName = when (securityScheme) {
              is ApiHttpSecurityScheme -> securityScheme.type.kind
              is ApiKeySecuritySchema -> securityScheme.parameterName
              else -> null
            },
            typeKind = "SECURITY",
            contentsLabel = message("api.doc.schema.scopes"),
            contents = null,
          )
        )
      }
    }

  /**
   * Shows only scopes that the scheme defines and the request lists. For example, a scheme
   * defining read and write with a request listing read shows only read.
   */
  private fun buildOpenIdConnect(
    securityScheme: ApiOpenIdConnectSecuritySchema,
    scopes: List<String>,
  ) = FrontendApiParam(
    name = securityScheme.name,
    description = securityScheme.description?.html ?: securityScheme.builtDescription,
    typeName = null,
    typeKind = "SECURITY",
    contentsLabel = message("api.doc.schema.scopes"),
    contents = buildScopes(securityScheme.scopes.filterKeys { it in scopes }),
    id = generateId(),
  )

  /**
   * Makes one entry per OAuth2 flow, each showing the flow's scopes filtered by the request's
   * scope list.
   */
  private fun buildOauth(
    securityScheme: ApiOAuth2SecuritySchema,
    scopes: List<String>,
  ) = securityScheme.flows.map { (type, flow) ->
    FrontendApiParam(
      name = securityScheme.name,
      description = flow.description,
      typeName = type.kind,
      typeKind = "SECURITY",
      contentsLabel = message("api.doc.schema.scopes"),
      contents = buildScopes(flow.scopes.filterKeys { it in scopes }),
      id = generateId(),
    )
  }

  /**
   * An API key becomes a required string parameter at the scheme's own location. HTTP auth becomes
   * a required header parameter named by the localized authorization message.
   */
  private fun buildSecurityParam(security: ApiSecurityScheme): ApiParam? {
    return when (security) {
      is ApiKeySecuritySchema -> {
        ApiParam(security.parameterName, true, security.description, {
          ApiDocPrimitiveType(ApiDocPrimitiveType.Primitive.STRING, ApiDocPrimitiveType.Primitive.STRING.name.lowercase())
        }, security.inLocation)
      }

      is ApiHttpSecurityScheme -> {
        ApiParam(
          message("api.doc.security.param.authorization"),
          true,
          security.description,
          {
            // Example shows the scheme kind followed by "...", e.g. "bearer ..." for the
            // Authorization header value.
            ApiDocPrimitiveType(
              ApiDocPrimitiveType.Primitive.STRING,
              ApiDocPrimitiveType.Primitive.STRING.name.lowercase(),
              example = "${security.type.kind} ..."
            )
          },
          ApiParam.Location.HEADER)
      }

      else -> null
    }
  }


  /**
   * Each scope becomes a primitive entry named "key - description", for example "read - Read
   * access".
   */
  private fun buildScopes(scopes: Map<String, String>) =
    scopes.map { (k, v) ->
      FrontendApiParam(
        id = generateId(),
        name = "$k - $v", typeKind = "PRIMITIVE"
      )
    }

  /**
   * A null link yields null, which buildResponseLayout's mapNotNull then removes.
   */
  private fun buildLinks(linkName: @Nls String, link: ApiLink?): FrontendApiParam? {
    link ?: return null

    val (typeName, typeLink) = generateLink(link)
    return FrontendApiParam(
      id = generateId(),
      name = linkName,
      description = link.description?.html,
      typeKind = "PRIMITIVE",
      typeName = typeName,
      typeLink = typeLink,
    )
  }


  /**
   * The body's MIME type becomes the field name, for example "application/json", and the body type
   * is supplied through the field's type lambda.
   */
  private fun buildBody(body: HttpBody, isRequired: Boolean = false): FrontendApiParam {
    return buildField(
      ApiDocField(body.contentType.mime, null, isRequired) { body.type },
    )
  }

  /**
   * The type contents are built first because their buildLinkIsPossible flag decides whether the
   * name becomes a link. The field description falls back to the type description. required is the
   * string "true" or null.
   */
  private fun buildField(field: ApiDocField, overriddenFieldName: String? = null): FrontendApiParam {
    val typeContents = buildTypeContents(field.type)
    val (name, link) = field.type.calcTypeNameWithLink(
      generationOptions.displayObjects
      || typeContents?.buildLinkIsPossible == true
    )

    return FrontendApiParam(
      id = generateId(),
      name = overriddenFieldName ?: field.name,
      description = (field.description ?: field.type.description)?.let { descriptionRenderer.renderDescription(it) },
      required = if (field.required) "true" else null,
      typeKind = field.type.typeKind(),
      recursive = typeContents?.recursive,
      contentsLabel = field.type.contentLabel,
      contents = typeContents?.members,
      typeName = name,
      typeLink = link
    )
  }

  /**
   * A supported link shows no text name and points to the operation's id inside
   * api-object-digest.json. An unsupported one shows the operation path as plain text.
   */
  private fun generateLink(link: ApiLink): Pair<String?, StaticLink?> {
    return if (link.linkSupported) {
      null to StaticLink(
        link.operationPath,
        null,
        Link(ApiDocIndexCollector.createIdForUrl(link.operationPath, generationOptions.apiModelId), "api-object-digest.json")
      )
    }
    else {
      link.operationPath to null
    }
  }

  /**
   * Only named types get a link, and only when linking is allowed. Otherwise the type's own name
   * is returned as text with no link.
   */
  private fun ApiDocType.calcTypeNameWithLink(
    buildLinkIsPossible: Boolean = false,
  ): Pair<String?, StaticLink?> {
    return if (buildLinkIsPossible && isNamedType) {
      null to generateArticleLink(generationOptions.apiModelId)
    }
    else {
      name to null
    }
  }

  /**
   * All four functions build a new instance, run one builder and pair its result with that
   * instance's problems.
   */
  companion object {
    fun layout(request: ApiRequest, generationOptions: GenerationOptions): MayBeProblem<List<FrontendApiRequestParamGroup>> {
      val layoutBuilder = FrontendJsonLayout(generationOptions)
      val apiObject = layoutBuilder.buildRequestLayout(request)
      return MayBeProblem.result(apiObject, layoutBuilder.problems)
    }

    fun layout(callbacks: Map<ApiPathMethod, ApiPathItem>, generationOptions: GenerationOptions): MayBeProblem<FrontendCallbacksGroup> {
      val layoutBuilder = FrontendJsonLayout(generationOptions)
      val apiObject = layoutBuilder.buildCallbacksLayout(callbacks)
      return MayBeProblem.result(apiObject, layoutBuilder.problems)
    }


    fun layout(response: ApiResponse, status: StatusCode, generationOptions: GenerationOptions): MayBeProblem<FrontendApiResponse> {
      val layoutBuilder = FrontendJsonLayout(generationOptions)
      val apiObject = layoutBuilder.buildResponseLayout(response, status)
      return MayBeProblem.result(apiObject, layoutBuilder.problems)
    }


    fun layout(type: ApiDocType, generationOptions: GenerationOptions): MayBeProblem<FrontendApiParam> {
      val layoutBuilder = FrontendJsonLayout(generationOptions)
      val apiObject = layoutBuilder.buildTypeLayout(type)
      return MayBeProblem.result(apiObject, layoutBuilder.problems)
    }
  }
}

/**
 * The when has no else branch, so it compiles only while these cases cover every ApiDocType
 * subtype. A new subtype needs a new branch here.
 */
internal fun ApiDocType.typeKind(): String {
    return when (this) {
        is ApiDocArrayType -> "ARRAY"
        is ApiDocCombinationType -> "COMBINATION"
        is ApiDocEnumType -> "ENUM"
        is ApiDocMissingType -> "MISSING"
        is ApiDocObjectType -> "OBJECT"
        is ApiDocPrimitiveType -> "PRIMITIVE"
        is ApiDocMultipleType -> "MULTIPLE"
    }
}

/**
 * The link text is the type name, and the target id is derived from that name and the model id
 * inside api-object-digest.json.
 */
internal fun ApiDocType.generateArticleLink(apiModelId: String?): StaticLink {
    return StaticLink(
        this.name,
        null,
        Link(ApiDocIndexCollector.createIdForUrl(this.name, apiModelId), "api-object-digest.json")
    )
}
