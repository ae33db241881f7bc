/*
 * Tells whether a path holds an OpenAPI document by parsing its location with WrsOpenApiParser and
 * checking that an OpenAPI model came back.
 */
@file:JvmName("ResourceTypeKt")

package com.intellij.writerside.nebula.cachesystem

import com.intellij.writerside.nebula.apidoc.resolve.WrsOpenApiParser

import io.swagger.v3.parser.core.models.SwaggerParseResult

import java.nio.file.Path

fun Path.isOpenApiFile(): Boolean {
  val result: SwaggerParseResult? = WrsOpenApiParser().readLocation(toString(), null, null)
  return result?.openAPI != null
}
