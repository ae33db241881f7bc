/*
 * Extends the swagger-parser deserializer so that a `$ref` pointing into another file is resolved
 * from disk before each kind of object is parsed. Every overridden getter sends its node through
 * withExternalReference, which asks tryResolveRef for the target file and fragment. When a target
 * is found, the base getter parses the referenced node instead of the original. The target file
 * stays on the parentReferences stack while its own nested refs are parsed, so their relative
 * paths resolve against it. Loaded file trees are cached in referenceNodes, and the stack also
 * limits nesting depth and stops cycles.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import io.swagger.v3.oas.models.PathItem
import io.swagger.v3.oas.models.callbacks.Callback
import io.swagger.v3.oas.models.examples.Example
import io.swagger.v3.oas.models.headers.Header
import io.swagger.v3.oas.models.links.Link
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.parameters.Parameter
import io.swagger.v3.oas.models.parameters.RequestBody
import io.swagger.v3.oas.models.responses.ApiResponse
import io.swagger.v3.oas.models.security.SecurityScheme
import io.swagger.v3.parser.ObjectMapperFactory
import io.swagger.v3.parser.util.OpenAPIDeserializer
import java.nio.file.Path
import java.util.Stack

/**
 * With a null specFilePath, tryResolveRef returns null at once, so every getter parses exactly the
 * node it was given.
 */
internal class WrsOpenAPIDeserializer(private val specFilePath: Path?) : OpenAPIDeserializer() {
  /**
   * Parsed file trees keyed by normalized path string; once a file has loaded, later refs into it
   * reuse the cached tree instead of reading the file again.
   */
  private val referenceNodes: MutableMap<String, JsonNode> = mutableMapOf()
  /**
   * Files whose content is currently being parsed, innermost on top; shared by all getters and
   * pushed and popped only in withExternalReference.
   */
  private val parentReferences: Stack<String> = Stack()

  override fun getSchema(
    jsonNode: JsonNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Schema<*>? {
    return withExternalReference(jsonNode, location, result) {
      // The lambda receives either the resolved external node or the original one when there is
      // nothing to resolve.
      super.getSchema(it, location, result)
    }
  }

  override fun getPathItem(
    obj: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): PathItem? {
    return withExternalReferenceObject(obj, location, result) {
      super.getPathItem(it, location, result)
    }
  }

  override fun getCallback(
    node: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Callback? {
    return withExternalReferenceObject(node, location, result) {
      super.getCallback(it, location, result)
    }
  }

  override fun getSecurityScheme(
    node: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): SecurityScheme? {
    return withExternalReferenceObject(node, location, result) {
      super.getSecurityScheme(it, location, result)
    }
  }

  override fun getExample(
    node: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Example? {
    return withExternalReferenceObject(node, location, result) {
      super.getExample(it, location, result)
    }
  }

  override fun getResponse(
    node: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): ApiResponse? {
    return withExternalReferenceObject(node, location, result) {
      super.getResponse(it, location, result)
    }
  }

  override fun getRequestBody(
    node: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): RequestBody? {
    return withExternalReferenceObject(node, location, result) {
      super.getRequestBody(it, location, result)
    }
  }

  override fun getJsonSchema(
    jsonNode: JsonNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Schema<*>? {
    return withExternalReference(jsonNode, location, result) {
      super.getJsonSchema(it, location, result)
    }
  }

  override fun getParameter(
    obj: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Parameter? {
    return withExternalReferenceObject(obj, location, result) {
      super.getParameter(it, location, result)
    }
  }

  override fun getLink(
    linkNode: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Link? {
    return withExternalReferenceObject(linkNode, location, result) {
      super.getLink(it, location, result)
    }
  }

  override fun getHeader(
    headerNode: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
  ): Header? {
    return withExternalReferenceObject(headerNode, location, result) {
      super.getHeader(it, location, result)
    }
  }

  private fun <T> withExternalReferenceObject(
    jsonNode: ObjectNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
    block: (ObjectNode?) -> T,
  ): T {
    return withExternalReference(jsonNode, location, result) {
      // A resolved target that is not an object, such as an array or scalar fragment, reaches the
      // base getter as null.
      block(it as? ObjectNode)
    }
  }

  private fun <T> withExternalReference(
    jsonNode: JsonNode?,
    location: String?,
    result: OpenAPIDeserializer.ParseResult?,
    block: (JsonNode?) -> T,
  ): T {
    val externalReference = tryResolveRef(
      jsonNode = jsonNode,
      result = result,
      location = location
    )

    // Pushing before the parse makes refs found inside the target resolve relative to the target
    // file; popping in finally keeps the stack correct even when parsing throws.
    return if (externalReference != null)
      try {
        parentReferences.push(externalReference.filePath)
        block(externalReference.refNode)
      } finally {
        parentReferences.pop()
      }
    else
      block(jsonNode)
  }

  private fun getRightMapper(data: String): ObjectMapper {
    // Content whose first non-blank character is "{" is read as JSON; anything else goes to the
    // YAML mapper.
    return if (data.trim().startsWith("{")) ObjectMapperFactory.createJson()
    else ObjectMapperFactory.createYaml()
  }

  private fun tryResolveRef(
    jsonNode: JsonNode?,
    result: OpenAPIDeserializer.ParseResult?,
    location: String?,
  ): ExternalReference? {
    val specFilePath = specFilePath ?: return null
    if (jsonNode == null) return null

    // Nodes without a textual $ref are not references and are parsed as they are.
    val refText = jsonNode.get("\$ref")?.textValue() ?: return null
    if (refText.startsWith("#")) return null  // local reference on current context

    // padded with null so that refPath is null when the reference has no fragment
    val (filePath, refPath) = refText.split("#", limit = 2) + listOf<String?>(null)
    // For example "pet.yaml#/components/schemas/Pet" gives filePath "pet.yaml" and refPath
    // "/components/schemas/Pet", while "pet.yaml" alone gives a null refPath and the whole file.
    if (filePath == null) return null

    // A ref nested in an external file resolves against that file; a top-level ref resolves
    // against the spec file.
    val relativeToFilePath = if (parentReferences.isNotEmpty())
      Path.of(parentReferences.peek())
    else
      specFilePath

    // resolveSibling replaces the last path element, so "schemas/pet.yaml" seen from
    // "/docs/api.yaml" becomes "/docs/schemas/pet.yaml"; normalize folds ".." segments so the
    // cycle check compares equal paths.
    val fullRefFilePath = relativeToFilePath.resolveSibling(filePath)?.normalize() ?: return null

    // a file already being resolved, or nesting deeper than 8 files, stops resolution
    if (parentReferences.contains(fullRefFilePath.toString()) || parentReferences.size + 1 > 8) {
      // Both the cycle and the depth limit are reported with this warning, and the caller then
      // parses the unresolved node.
      result?.warning(location, "Circular reference detected: $filePath")
      return null
    }

    // The text is read only to choose a mapper; if reading or parsing throws, nothing is cached
    // and the exception leaves the getter.
    val fileNode = referenceNodes.computeIfAbsent(fullRefFilePath.toString()) {
      val fileText = fullRefFilePath.toFile().readText()
      getRightMapper(fileText).readTree(fullRefFilePath.toFile())
    }

    // The fragment is walked key by key with empty segments dropped, so "/components/schemas/Pet"
    // visits components, schemas, Pet; any missing key makes the whole ref unresolved.
    val refNode = if (refPath != null)
      refPath.split("/").filter { it.isNotBlank() }.fold(fileNode) { acc, item ->
        acc[unescape(item)] ?: return null
      }
    else
      fileNode

    // This path string is what withExternalReference pushes, and it later serves as the base for
    // nested refs.
    return ExternalReference(fullRefFilePath.toString(), refNode)
  }

  private data class ExternalReference(
    val filePath: String,
    val refNode: JsonNode,
  )

  /**
   * "~1" is replaced before "~0", so "a~01" becomes "a~1" and not "a/".
   */
  private fun unescape(s: String) = s.replace("~1", "/").replace("~0", "~")
}
