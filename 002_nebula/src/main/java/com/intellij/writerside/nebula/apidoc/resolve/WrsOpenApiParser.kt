/*
 * Front end for parsing a spec: it tries a WrsOpenApiV3Parser first, then the extensions that
 * OpenAPIV3Parser loads, and returns the first result that carries an OpenAPI model. The
 * specFilePath given here is handed to that custom parser.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import io.swagger.parser.OpenAPIParser
import io.swagger.v3.parser.OpenAPIV3Parser
import io.swagger.v3.parser.core.extensions.SwaggerParserExtension
import io.swagger.v3.parser.core.models.AuthorizationValue
import io.swagger.v3.parser.core.models.ParseOptions
import io.swagger.v3.parser.core.models.SwaggerParseResult
import java.nio.file.Path

/**
 * specFilePath is passed unchanged to every WrsOpenApiV3Parser this class creates.
 */
class WrsOpenApiParser(
  private val specFilePath: Path? = null,
) : OpenAPIParser() {

  override fun readLocation(
    url: String?,
    auth: MutableList<AuthorizationValue?>?,
    options: ParseOptions?,
  ): SwaggerParseResult? {
    // output holds the latest attempt, so when no extension yields a model the caller gets the
    // last extension's result and its messages.
    var output: SwaggerParseResult? = null
    for (extension in extensions) {
      val result = extension.readLocation(url, auth, options)
      output = result
      if (result.openAPI != null) {
        return result
      }
    }
    return output
  }

  override fun readContents(
    swaggerAsString: String?,
    auth: MutableList<AuthorizationValue?>?,
    options: ParseOptions?,
  ): SwaggerParseResult? {
    // Same first-success order as readLocation, applied to in-memory content.
    var output: SwaggerParseResult? = null
    for (extension in extensions) {
      val result = extension.readContents(swaggerAsString, auth, options)
      output = result
      if (result.openAPI != null) {
        return result
      }
    }
    return output
  }

  /**
   * Overload with no authorization values or parse options.
   */
  fun readContents(swaggerAsString: String): SwaggerParseResult? {
    return this.readContents(swaggerAsString, null, null)
  }

  /**
   * Computed on each access, so every read builds a new custom parser and fetches the extension
   * list again.
   */
  private val extensions: List<SwaggerParserExtension>
    get() = listOf<SwaggerParserExtension>(customOpenApiParser()) + loadExtensions()

  private fun loadExtensions() = OpenAPIV3Parser.getExtensions()

  private fun customOpenApiParser(): WrsOpenApiV3Parser {
    return WrsOpenApiV3Parser(specFilePath)
  }
}
