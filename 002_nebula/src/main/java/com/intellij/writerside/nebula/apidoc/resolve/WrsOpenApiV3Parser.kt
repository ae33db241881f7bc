/*
 * Sends OpenAPI v3 JSON-tree parsing through WrsOpenAPIDeserializer, which is given the optional
 * spec file path, instead of the stock deserializer.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.fasterxml.jackson.databind.JsonNode
import io.swagger.v3.parser.OpenAPIV3Parser
import io.swagger.v3.parser.core.models.ParseOptions
import io.swagger.v3.parser.core.models.SwaggerParseResult
import java.nio.file.Path

class WrsOpenApiV3Parser(
    private val specFilePath: Path? = null,
) : OpenAPIV3Parser() {
    /**
     * Built on first parse, so a parser that never parses a node never creates it.
     */
    private val deserializer: WrsOpenAPIDeserializer  by lazy {
        WrsOpenAPIDeserializer(specFilePath)
    }

    override fun  parseJsonNode(
        path: String?,
        node: JsonNode?
    ): SwaggerParseResult {

        // Supplies default ParseOptions so both overloads end in the same deserializer call.
        return parseJsonNode(path, node, ParseOptions())
    }

    override  fun  parseJsonNode(
        path: String?,
        node: JsonNode?,
        options: ParseOptions
    ): SwaggerParseResult {
        return deserializer.deserialize(node, path, options, options.isOaiAuthor)
    }
}
