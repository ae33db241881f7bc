/*
 * Builds the XML-like markup for generated API documentation with string templates: request and
 * response sections, endpoint and webhook tags, schema chapters, code samples and summary
 * chapters. The public generate* functions collect the pieces and join them with
 * Utils.LINE_SEPARATOR. They then pass the result to private templates, and every element these
 * templates emit carries synthetic="true". Missing parts arrive as null and are either dropped or
 * turned into empty strings. Only the two list helpers return null.
 */
package com.intellij.writerside.nebula.apidoc.gen.markup

import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.gen.examples.FormattedExample
import com.intellij.writerside.nebula.apidoc.gen.examples.SampleMarkupsGenerator
import nebula.util.Utils
import nebula.util.i18n.NebulaBundle

fun generateRequestMarkups(jsonIds: List<String>, samples: List<SampleMarkupsGenerator>): String {

    // This is null when jsonIds is empty, and combineNotEmptyStrings then skips it.
    val schemasXml = generateApiParamXmlMarkups(jsonIds)
    val request = combineNotEmptyStrings(schemasXml, generateSamplesXmlMarkup(samples))
    // With no ids and no samples, both parts are null and nothing is joined, so no request chapter
    // is emitted at all.
    if (request.isEmpty()) return ""
    return apiRequestXmlMarkups(request)
}

fun generateResponseMarkups(
    responseCode: String,
    responseKindStatus: String,
    jsonId: String?,
    samples: List<SampleMarkupsGenerator>,
): String {

    val apiParamTagsXml = jsonId?.let { apiParamXmlMarkup(it) } ?: ""
    val response = combineNotEmptyStrings(apiParamTagsXml, generateSamplesXmlMarkup(samples))
    // Unlike a request, the response element is always emitted, so missing param group and samples
    // give an empty <response> body.
    return apiResponseXmlMarkups(response, responseCode, responseKindStatus)
}

fun generateApiSchemaTagMarkups(dataType: ApiDocType, paramTag: String): String {

    return apiSchemaTagMarkupXml(
        dataType.name,
        dataType.description?.xml,
        paramTag
    )
}

fun generateEndpointTag(
    endpoint: ApiPathItem,
    generateSamplesAttr: String,
    displayObjects: Boolean,
): String {
    return apiEndpointTagMarkupXml(endpoint.path, endpoint.method.name, generateSamplesAttr, displayObjects)
}

fun generateWebHookTag(
    endpoint: ApiPathItem,
    generateSamplesAttr: String,
    displayObjects: Boolean,
): String {
    return apiWebhookTagMarkupXml(endpoint.path, endpoint.method.name, generateSamplesAttr, displayObjects)
}

fun generateInternalEndpointTag(
    endpoint: ApiPathItem,
    request: String,
    responses: List<String?>,
    callbacks: String?,
    modelId: String?,
): String {

    // The response fragments are placed one after another inside the single Response chapter built
    // below.
    val concat = responses.joinToString(separator = Utils.LINE_SEPARATOR)
    return apiDocInternalEndpointTagXmlMarkups(endpoint, request, concat, callbacks, modelId)
}

fun apiParamXmlMarkup(id: String) = """<api-param-group json-id="$id" synthetic="true"/>"""

/**
 * Null entries are removed first, and if nothing remains the result is null rather than "". For
 * example, ["a", null] gives one api-param-group with json-id="a".
 */
fun generateApiParamXmlMarkups(jsonIds: List<String?>): String? {

    return jsonIds
        .filterNotNull()
        .takeIf { it.isNotEmpty() }
        ?.joinToString(separator = Utils.LINE_SEPARATOR) {
            apiParamXmlMarkup(it)
        }
}

/**
 * trimMargin removes everything up to and including each line's "|" and drops the blank first and
 * last lines. content is called once, and a null result becomes an empty line.
 */
fun apiChapterXmlMarkups(title: String, content: () -> String?) =
    """
            |<chapter title="$title" synthetic="true">
                |${content() ?: ""}
            |</chapter>
        """.trimMargin("|")

private fun apiRequestXmlMarkups(request: String) =
    """
                |<chapter title="${NebulaBundle.message("api.doc.request.chapter.title")}" synthetic="true">
                |<request synthetic="true">
                |$request
                |</request>
                |</chapter>
            """.trimMargin("|")

private fun apiResponseXmlMarkups(
    xml: String,
    responseCode: String,
    responseKindStatus: String
) = """
                |<response type="$responseCode" kindStatusName="$responseKindStatus" synthetic="true">
                |$xml
                |</response>
            """.trimMargin("|")

private fun apiDocInternalEndpointTagXmlMarkups(
    endpoint: ApiPathItem, request: String, responses: String, callbacks: String?,
    modelId: String?,
): String {

    // The callbacks chapter is built only for non-null callbacks; an empty string still produces
    // an empty chapter.
    val callbacksChapter = if (callbacks != null) """
            |<chapter title="${NebulaBundle.message("api.doc.callbacks.chapter.title")}" synthetic="true">
                |$callbacks
            |</chapter>
        """.trimMargin("|")
    else ""

    val endpointTag = apiInternalEndpointTagMarkupXml(
        endpoint.path,
        endpoint.method.name,
        endpoint.operationId,
        modelId
    )
    // A missing description leaves an empty line between the endpoint tag and the request markup.
    return """
            |$endpointTag
            |${endpoint.description?.xml ?: ""}
            |$request
            |<chapter title="${NebulaBundle.message("api.doc.response.chapter.title")}" synthetic="true">
                |$responses
            |</chapter>
            |$callbacksChapter
        """.trimMargin("|")
}

/**
 * This is null for an empty list. A sample whose generator returns null contributes "" but still
 * takes a separator.
 */
fun generateSamplesXmlMarkup(samples: List<SampleMarkupsGenerator>): String? {
    return samples
        .takeIf { it.isNotEmpty() }
        ?.joinToString(separator = Utils.LINE_SEPARATOR) { it.generateSampleMarkups() ?: "" }
}

fun generateSampleXmlMarkupFromFormattedExample(sample: FormattedExample): String {

    return """
        |<sample lang="${sample.language.displayName}" synthetic="true">
            |${sample.text}
        |</sample>
    """.trimMargin("|")
}

private fun apiInternalEndpointTagMarkupXml(
    path: String,
    method: String,
    operationId: String?,
    modelId: String?,
): String {

    // The attribute order is fixed, and optional ones are skipped. For example, path "/pets",
    // method GET, no operationId and modelId "m" give <endpoint path="/pets" method="GET"
    // apiModelId="m" synthetic="true"/>.
    val attributes = ArrayList<String>()
    attributes.add("""path="$path"""")
    attributes.add("""method="$method"""")
    operationId?.let {
        attributes.add("""operationId="$it"""")
    }
    modelId?.let {
        attributes.add("""apiModelId="$it"""")
    }

    attributes.add("""synthetic="true"""")

    // The lone "|" line keeps a line break after the tag.
    return """
        |<endpoint ${attributes.joinToString(" ")}/>
        |
    """.trimMargin("|")
}

private fun apiEndpointTagMarkupXml(
    path: String,
    method: String,
    generateSamplesAttr: String,
    displayObjects: Boolean
): String {
    return """
            |<api-endpoint endpoint="$path" method="$method" generate-samples="$generateSamplesAttr" display-links-if-available="$displayObjects" synthetic="true"/>
            """.trimMargin("|")
}

private fun apiWebhookTagMarkupXml(
    path: String,
    method: String,
    generateSamplesAttr: String,
    displayObjects: Boolean
): String {
    return """
            |<api-webhook webhook="$path" method="$method" generate-samples="$generateSamplesAttr" display-links-if-available="$displayObjects" synthetic="true"/>
            """.trimMargin("|")
}

private fun apiSchemaTagMarkupXml(dataTypeName: String, description: String?, paramTag: String): String {
    return """
            |<chapter title="$dataTypeName" synthetic="true">
                |${description ?: ""}
                |$paramTag
            |</chapter>
        """.trimMargin("|")
}

/**
 * Only nulls are removed; empty strings are kept and still receive a separator.
 */
fun combineNotEmptyStrings(vararg pieces: String?): String =
    pieces.filterNotNull().joinToString(separator = Utils.LINE_SEPARATOR)

/**
 * Each input is inserted verbatim, without parsing or escaping. For example, {"a":1} and {"b":2}
 * give { "contents" : [{"a":1}, {"b":2}] }, and no arguments give { "contents" : [] }.
 */
fun combineSingleResponseJson(vararg jsons: String): String {

    val joinedJsons = jsons.joinToString(", ")
    return "{ \"contents\" : [$joinedJsons] }"
}

/**
 * The first "|" line makes the output start with a line break before the chapter.
 */
fun wrapPathItemWithSummaryChapter(child: String, endpoint: ApiPathItem): String =
    """  
            |
            |<chapter title="${prepareEndpointChapter(endpoint)}" synthetic="true">
                |$child
            |</chapter>
        """.trimMargin("|")

/**
 * For example, a summary-less GET on /pets gets the title "/pets GET".
 */
private fun prepareEndpointChapter(endpoint: ApiPathItem): String {
    return endpoint.summary
        ?: "${endpoint.path} ${endpoint.method.name}" // fallback when the summary is absent
}

/**
 * A null text yields "" instead of an empty paragraph.
 */
fun wrapToParagraphIfNotNull(text: String?): String = text
    ?.let { "<p synthetic=\"true\">$text</p>" }
    ?: ""
