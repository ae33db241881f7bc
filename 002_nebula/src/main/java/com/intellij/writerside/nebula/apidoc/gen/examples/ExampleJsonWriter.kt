/*
 * Writes synthetic JSON examples into a Writer as a Gson JsonWriter and returns the text through
 * flushAndGet once writing is done. wrapIfNeeded decides from the schema type and depth whether a
 * caller's block of writes is put inside object or array brackets, and anyOf and oneOf types defer
 * to their first variant. writeExample writes given example values, with Jackson trees written
 * recursively. The writeNumber, writeString and writeBoolean methods derive placeholder values
 * from hashes of the type name, so the same name always gives the same value.
 */
package com.intellij.writerside.nebula.apidoc.gen.examples

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.gson.stream.JsonWriter
import com.intellij.writerside.nebula.apidoc.ApiDocArrayType
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType
import com.intellij.writerside.nebula.apidoc.ApiDocObjectType
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType
import com.intellij.writerside.nebula.apidoc.ApiDocType
import org.joda.time.format.ISODateTimeFormat
import java.io.Writer
import java.time.Instant
import java.util.UUID
import kotlin.math.abs

internal class ExampleJsonWriter(val out: Writer, indent: Int) : JsonWriter(out) {
    init {
        // This gives indent spaces per nesting level; a width of 0 gives an empty indent, which
        // Gson treats as compact single-line output.
        setIndent(" ".repeat(indent))
    }

    /**
     * Flushes first so that buffered output has reached out before its toString() text is
     * returned.
     */
    fun flushAndGet(): String {
        this.flush()
        return out.toString()
    }

    /**
     * Runs block with no brackets for primitives, for depths that fail isDepthOk, for objects that
     * carry their own example, and for null or other types. Arrays get [ ] and objects without an
     * example get { }.
     */
    internal fun wrapIfNeeded(type: ApiDocType?, depth: Int, block: JsonWriter.() -> Unit) {
        when {
            !depth.isDepthOk() -> block()
            type is ApiDocPrimitiveType -> block()
            type is ApiDocObjectType && type.example == null -> wrapInObject(block)
            type is ApiDocArrayType -> wrapInArray(block)
            type is ApiDocCombinationType -> wrapCombinationType(type, block, depth)
            else -> block()
        }
    }

    private fun wrapCombinationType(
        type: ApiDocCombinationType,
        block: JsonWriter.() -> Unit,
        depth: Int,
    ) {
        when {
            // anyOf and oneOf examples follow their first variant at the same depth; if that
            // variant is null, the recursion falls to the unwrapped branch.
            listOf(
                ApiDocCombinationType.CombinationType.ANY_OF,
                ApiDocCombinationType.CombinationType.ONE_OF
            ).contains(type.combinationType) -> wrapIfNeeded(type.firstVariantOrNull, depth, block)

            !type.shouldBeWrapped -> block()
            type.hasCombination -> wrapInObject(block)
            type.hasArray -> wrapInArray(block)
            else -> wrapInObject(block)
        }
    }

    private fun wrapInArray(block: JsonWriter.() -> Unit) {
        beginArray(); block(); endArray()
    }

    private fun wrapInObject(block: JsonWriter.() -> Unit) {
        beginObject(); block(); endObject()
    }

    private fun writeJsonNode(node: JsonNode) {
        // Containers recurse. Leaf nodes are written raw as their toString text, which for Jackson
        // value nodes is their JSON form, so text nodes stay quoted.
        when (node) {
            is ObjectNode -> writeObjectNode(node)
            is ArrayNode -> writeArrayNode(node)

            else -> jsonValue(node.toString())
        }
    }

    private fun writeObjectNode(node: ObjectNode) {
        beginObject()
        for (prop in node.fields()) {
            name(prop.key)
            writeJsonNode(prop.value)
        }
        endObject()
    }

    private fun writeArrayNode(node: ArrayNode) {
        beginArray()
        for (value in node) writeJsonNode(value)
        endArray()
    }

    fun writeNumber(typeName: String, typeFormat: String?) {
        // Taking % before abs keeps the value in 0..99 and avoids overflow in abs. A hash of -1234
        // gives 34, written as 34.0 for float formats and as 34 otherwise.
        val artificialExample = abs(typeName.hashCode() % 100)
        when (typeFormat) {
            "double" -> value(artificialExample.toFloat())
            "float" -> value(artificialExample.toFloat())
            "decimal" -> value(artificialExample.toFloat())

            else -> value(artificialExample)
        }
    }

    fun writeString(typeName: String, typeFormat: String?) {
        val instant: () -> Instant = {
            Instant.ofEpochSecond(abs(typeName.longHashCode()) % (50L * 365 * 24 * 3600))
        }
        value(
            when (typeFormat) {
                "date-time" -> instant().toString()
                "date" -> ISODateTimeFormat.date().print(instant().toEpochMilli())
                "uuid" -> UUID.nameUUIDFromBytes(typeName.toByteArray()).toString()
                "email" -> "email@example.com"
                else -> "example"
            }
        )
    }

    fun writeBoolean(typeName: String) {
        // Even hashes give true; a negative odd hash leaves -1, which gives false.
        value(typeName.hashCode() % 2 == 0)
    }

    /**
     * Returns true if example was written
     */
    fun writeExample(example: Any?, primitive: ApiDocPrimitiveType.Primitive? = null): Boolean {
        if (example == null) return false
        // Jackson trees are written node by node, so they take this writer's indentation rather
        // than their own formatting.
        if (example is JsonNode) return writeJsonNode(example).let { true }

        // Numbers are written raw; any other value is written as a quoted, escaped JSON string.
        if (primitive == ApiDocPrimitiveType.Primitive.NUMBER) jsonValue(example.toString())
        else value(example.toString())

        return true
    }

    /**
     * A 64-bit multiply-by-31 hash from a large seed, where overflow wraps around. For "a" it
     * gives 1125899906842597*31+97 = 34902897112120604.
     */
    private fun String.longHashCode(): Long {
        var h = 1125899906842597L
        for (char in this) h = 31 * h + char.hashCode()
        return h
    }
}
