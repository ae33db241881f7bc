/*
 * Entry point for OpenAPI v3 handling. parseSwaggerText reads spec text with a new
 * WrsOpenApiParser, given the spec path when known. build hands a parsed OpenAPI object to
 * Builder, which yields the ApiModel or a problem.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.intellij.writerside.nebula.apidoc.ApiModel

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.parser.core.models.SwaggerParseResult

import java.nio.file.Path

import nebula.core.problems.MayBeProblem

object SwaggerV3ApiModelBuilder {

    private fun getSwaggerParser(specFilePath: Path? = null): WrsOpenApiParser {
        return WrsOpenApiParser(specFilePath)
    }

    fun parseSwaggerText(swaggerText: String, specFilePath: Path? = null): SwaggerParseResult? {
        return getSwaggerParser(specFilePath).readContents(swaggerText)
    }

    fun build(from: OpenAPI): MayBeProblem<ApiModel> {
        return Builder(from).build()
    }
}
