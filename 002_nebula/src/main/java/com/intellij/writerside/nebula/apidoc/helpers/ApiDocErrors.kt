/*
 * Builds the compiler problems reported for API documentation tags, grouped by severity code
 * API001 to API004. Each helper looks up a localized text with message(key, args) and hands it to
 * the constructor for its code. The element-bound helpers use api001 or api004 and always pass the
 * receiving tag. The file-level and download helpers use api002 without an element. api003 and
 * api004 pick fromTemplate when an element is given; otherwise they fall back to
 * fromTemplateWithReadyLocation.
 */
package com.intellij.writerside.nebula.apidoc.helpers

import nebula.core.compiler.ProblemId.ApiDocError
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelTagElement
import nebula.util.Utils
import nebula.util.i18n.NebulaBundle.message
import org.jetbrains.annotations.Nls

/**
 * Binds the problem to the receiving tag. Every extension helper from apiSampleIsTooBig to
 * apiDepthMustBeValidNumber returns through here, so they all share code API001.
 */
internal fun ModelTagElement.api001(@Nls text: String): RuntimeProblem {
  return RuntimeProblem.fromTemplate(ApiDocError.API001, element = this, text)
}

internal fun ModelTagElement.apiSampleIsTooBig(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.sample.is.to.big")
  return api001(errorMessage)
}

internal fun ModelTagElement.apiOpenApiPathRequired(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.attribute.is.required", "openapi-path")
  return api001(errorMessage)
}

internal fun ModelTagElement.apiEndpointAttributeIsRequired(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.attribute.is.required", "endpoint")
  return api001(errorMessage)
}

internal fun ModelTagElement.apiWebhookAttributeIsRequired(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.attribute.is.required", "webhook")
  return api001(errorMessage)
}

internal fun ModelTagElement.apiMethodAttributeIsRequired(endpoint: String): RuntimeProblem {
  // Unlike the other attribute-required helpers, this one uses a different key and also passes the
  // endpoint, so the text names the endpoint that is missing the method.
  val errorMessage = message("ApiDoc.tag.attribute.is.required", "method", endpoint)
  return api001(errorMessage)
}

internal fun ModelTagElement.apiGenerateSamplesAttributeNotValid(): RuntimeProblem {
  // The allowed values come from GenerateSamplesType entries in declaration order (none, all,
  // request, response), joined with the default separator. An added entry therefore shows up in
  // this message without further edits.
  val errorMessage = message(
    "ApiDoc.error.generate.samples.attribute.is.not.valid",
    GenerateSamplesType.entries.joinToString(Utils.LIST_SEPARATOR_DEFAULT) { it.attributeValue }
  )
  return api001(errorMessage)
}

internal fun ModelTagElement.apiAttributeNameIsRequired(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.attribute.is.required", "name")
  return api001(errorMessage)
}

/**
 * The rejected depth text is echoed unchanged, so the user sees exactly what was written.
 */
internal fun ModelTagElement.apiDepthMustBeValidNumber(currentDepth: String): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.depth.must.be.valid.number", currentDepth)
  return api001(errorMessage)
}

/**
 * The element, null by default, is forwarded directly to fromTemplate. This differs from api003
 * and api004, which switch constructors when the element is null.
 */
internal fun api002(
  @Nls text: String,
  element: ModelTagElement? = null,
): RuntimeProblem {
  return RuntimeProblem.fromTemplate(ApiDocError.API002, element = element, text)
}

fun cannotFindSpecFile(
  filePath: String,
  element: ModelTagElement? = null,
): RuntimeProblem {
  // Only this API002 helper can attach a tag. Callers pass one when the spec path came from a tag
  // attribute.
  return api002(message("ApiDoc.error.cannot.find.spec.file", filePath), element)
}

fun cannotLoadModelFromSpecFile(filePath: String): RuntimeProblem {
  return api002(message("ApiDoc.error.cannot.read.spec.file", filePath))
}

internal fun cannotParseSpecFileWithMessage(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.cannot.parse.spec.file.without.path")
  return api002(errorMessage)
}

internal fun cannotParseSpecFile(filePath: String): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.cannot.parse.spec.file", filePath)
  return api002(errorMessage)
}

fun cannotFindSpecFileOnDrive(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.unexpected.cannot.read.virtual.file")
  return api002(errorMessage)
}

fun cannotFindOpenApiFolder(): RuntimeProblem {
  val errorMessage = message("ApiDocGenerator.error.cannot.find.openapi.folder")
  return api002(errorMessage)
}

/**
 * A null exception message becomes the text "null" through Kotlin's nullable toString, so the call
 * never fails on null.
 */
fun cannotDownloadOpenApiFile(exceptionMessage: String?): RuntimeProblem {
  val errorMessage = message("ApiDocGenerator.error.cannot.download.openapi.file", exceptionMessage.toString())
  return api002(errorMessage)
}

internal fun apiModelCallbacksNotSupported(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.callback.reference.is.not.yet.supported")
  // Reported under API003 with no element, so the ready-location branch of api003 is always taken
  // here.
  return api003(errorMessage)
}

/**
 * When element is non-null, the problem is located on that tag. When it is null, the location is
 * given as a ready string, so no tag lookup is needed.
 */
internal fun api003(
  @Nls text: String,
  element: ModelTagElement? = null,
) = element?.let { RuntimeProblem.fromTemplate(ApiDocError.API003, it, text) }
  ?: RuntimeProblem.fromTemplateWithReadyLocation(
    templateId = ApiDocError.API003,
    readyLocations = "",
    text,
  )

internal fun api004(
  @Nls text: String,
  element: ModelTagElement? = null,
) = element?.let { RuntimeProblem.fromTemplate(ApiDocError.API004, it, text) }
  ?: RuntimeProblem.fromTemplateWithReadyLocation(
    templateId = ApiDocError.API004,
    readyLocations = "",
    text,
  )

internal fun ModelTagElement.endpointNotFound(endpoint: String): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.endpoint.not.found", endpoint)
  // Each helper below passes its receiver, so api004 always takes its element branch for them.
  return api004(errorMessage, this)
}

internal fun ModelTagElement.webhookNotFound(endpoint: String): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.webhook.not.found", endpoint)
  return api004(errorMessage, this)
}

internal fun ModelTagElement.endpointDoesntHaveMethod(
  expectedMethod: String,
  endpoint: String,
  availableMethods: String,
): RuntimeProblem {
  val errorMessage = message(
    "ApiDoc.error.operation.not.found.for.path.and.method",
    expectedMethod,
    endpoint,
    availableMethods,
  )
  return api004(errorMessage, this)
}

internal fun ModelTagElement.schemaDoesntFindByName(name: String): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.cannot.find.definition", name)
  return api004(errorMessage, this)
}

/**
 * Reuses the attribute-required text for json-id, but reports it as API004 instead of API001.
 */
internal fun ModelTagElement.cannotFindFrontendObject(): RuntimeProblem {
  val errorMessage = message("ApiDoc.error.attribute.is.required", "json-id")
  return api004(errorMessage, this)
}

internal fun ModelTagElement.moreThenOneSchemaFound(name: String): RuntimeProblem {
  val errorMessage = message("problem.id.api004.apidoc.error.multiple.definitions.found", name)
  return api004(errorMessage, this)
}
