/*
 * Extension helpers that map swagger-parser model objects onto the API doc model. They cover link
 * descriptions as Markdown, parameter and security locations, HTTP scheme types, schema formats
 * and combinations, and the operations a path defines. Unrecognised locations and scheme names
 * fall back to defaults.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.google.gson.Gson
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType
import com.intellij.writerside.nebula.apidoc.ApiHttpSecurityScheme
import com.intellij.writerside.nebula.apidoc.ApiParam
import com.intellij.writerside.nebula.apidoc.helpers.apiModelCallbacksNotSupported

import io.swagger.v3.oas.models.Operation
import io.swagger.v3.oas.models.PathItem
import io.swagger.v3.oas.models.links.Link
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.parameters.Parameter
import io.swagger.v3.oas.models.security.SecurityScheme

import nebula.core.compiler.RuntimeProblem

import org.jetbrains.annotations.Nls

internal val Link.mdDescription: String
    get() {
        // Builds Markdown with <br/> breaks: the description, then each parameter indented four
        // spaces with its name in italics, then the request body as Gson JSON. E.g. parameter id
        // with value "$response.body#/id" gives "    *id*: $response.body#/id" plus a newline and
        // break.
        val result = StringBuilder()

        if (this.description != null)
            result.append(this.description).append("<br/>")

        if (this.parameters != null) {
            result.append("**Parameters:**").append("<br/>")
            for (entry in this.parameters!!) {
                result.append(" ".repeat(4)).append("*${entry.key}*: ${entry.value}").append("\n")
                    .append("<br/>")
            }
        }

        if (this.requestBody != null)
            result
                .append("**Request body:**").append("<br/>")
                .append(" ".repeat(4)).append(Gson().toJson(this.requestBody)).append("<br/>")

        return result.toString()
    }

internal val Parameter.location: ApiParam.Location
    get() {
        // Compared case-insensitively; a missing or unknown value, e.g. "body", becomes QUERY.
        return when (this.`in`?.lowercase()) {
            "header" -> ApiParam.Location.HEADER
            "path" -> ApiParam.Location.PATH
            "query" -> ApiParam.Location.QUERY
            "cookie" -> ApiParam.Location.COOKIE
            else -> ApiParam.Location.QUERY
        }
    }

internal val SecurityScheme.location: ApiParam.Location
    get() {
        return when (this.`in`) {
            SecurityScheme.In.QUERY -> ApiParam.Location.QUERY
            SecurityScheme.In.HEADER -> ApiParam.Location.HEADER
            SecurityScheme.In.COOKIE -> ApiParam.Location.COOKIE
            else -> ApiParam.Location.QUERY
        }
    }

internal val SecurityScheme.apiSchema: ApiHttpSecurityScheme.SchemeType
    get() {
        // Only "bearer", in any letter case, selects BEARER; every other scheme name, e.g.
        // "digest", maps to BASIC.
        return when (this.scheme.lowercase()) {
            "BASIC".lowercase() -> {
                ApiHttpSecurityScheme.SchemeType.BASIC
            }

            "BEARER".lowercase() -> {
                ApiHttpSecurityScheme.SchemeType.BEARER
            }

            else -> ApiHttpSecurityScheme.SchemeType.BASIC
        }
    }

@get:Nls
internal val Schema<*>.primitiveFormat: String
    get() {
        // Starts with a space so it can follow a type name, e.g. format "int64" gives " int64".
        return if (this.format != null) " " + this.format else ""
    }

internal val Schema<*>.combinations: List<Schema<*>>?
    get() {
        // Returns one list, checked in the order allOf, anyOf, oneOf, the same order
        // combinationTypeName uses, so both pick the same combination.
        return this.allOf
            ?: this.anyOf
            ?: this.oneOf
    }

@get:Nls
internal val Schema<*>.combinationTypeName: ApiDocCombinationType.CombinationType
    get() {
        return if (this.allOf != null) {
            ApiDocCombinationType.CombinationType.ALL_OF
        } else if (this.anyOf != null) {
            ApiDocCombinationType.CombinationType.ANY_OF
        } else if (this.oneOf != null) {
            ApiDocCombinationType.CombinationType.ONE_OF
        } else {
            ApiDocCombinationType.CombinationType.UNKNOWN
        }
    }

internal val PathItem.methods: List<Pair<String, Operation>>
    get() {
        // Keeps this fixed order and drops undefined methods, so a path with only post and get
        // yields get then post.
        return listOf(
            "get" to this.get,
            "put" to this.put,
            "post" to this.post,
            "delete" to this.delete,
            "options" to this.options,
            "head" to this.head,
            "patch" to this.patch,
            "trace" to this.trace
        ).filter { it.second != null }
    }

internal fun Set<String>.combineIntoTypeName(): String {
    // E.g. setOf("string", "null") gives "string | null", in the set's iteration order.
    return this.joinToString(" | ")
}

internal fun Operation.collectUnresolvedReferencesProblems(): List<RuntimeProblem> {
    // Yields one problem when callbacks is non-null, even if the map is empty, and an empty list
    // otherwise.
    return listOfNotNull(
        this.callbacks?.let { apiModelCallbacksNotSupported() },
    )
}
