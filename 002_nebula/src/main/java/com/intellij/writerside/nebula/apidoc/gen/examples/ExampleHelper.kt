/*
 * Holds helpers for building API doc examples. They inspect a combination type's variants and
 * build synthetic object and combination types with no name or description. They also append a
 * placeholder field for objects that allow additional properties, and they bound recursion depth.
 */
package com.intellij.writerside.nebula.apidoc.gen.examples

import com.intellij.writerside.nebula.apidoc.ApiDocArrayType
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType
import com.intellij.writerside.nebula.apidoc.ApiDocEnumType
import com.intellij.writerside.nebula.apidoc.ApiDocField
import com.intellij.writerside.nebula.apidoc.ApiDocObjectType
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType
import com.intellij.writerside.nebula.apidoc.ApiDocType

internal fun List<ApiDocField>.addAdditionalFields(struct: ApiDocObjectType): List<ApiDocField> {
  if (!struct.enableAdditionalProperties) {
    return this
  }

  // The range 1..1 yields exactly one field, named additionalProperty1, whose type is an empty
  // synthetic object.
  val fields = (1..1).map {
    ApiDocField(
      name = "additionalProperty$it",
      description = null,
      false,
      type = {
        emptyList<ApiDocField>().syntheticApiObject()
      },
    )
  }

  return this + fields
}

internal val ApiDocCombinationType.firstVariantOrNull: ApiDocType?
  get() = variants.firstOrNull()

internal fun ApiDocCombinationType.isOnlyPrimitive(): Boolean {
  return variants.all { it is ApiDocPrimitiveType }
}

private val ApiDocCombinationType.hasEnum
  get() = variants.any { it is ApiDocEnumType }

/**
 * A combination needs wrapping only if some variant is not primitive and none is an enum; for
 * example, object and string give true, while string and enum give false.
 */
internal val ApiDocCombinationType.shouldBeWrapped
  get() = !isOnlyPrimitive() && !hasEnum

internal val ApiDocCombinationType.hasArray
  get() = variants.any { it is ApiDocArrayType }

internal val ApiDocCombinationType.hasCombination
  get() = variants.any { it is ApiDocCombinationType }

internal fun Set<ApiDocType>.syntheticApiCombination(type: ApiDocCombinationType.CombinationType): ApiDocCombinationType {
  return ApiDocCombinationType(null, null, type).also {
    it.variants = this.toList()
  }
}

internal fun List<ApiDocField>.syntheticApiObject(): ApiDocObjectType {
  return ApiDocObjectType("", null).also {
    it.fields = this
  }
}

private const val MAX_DEPTH = 8

/**
 * Depths 0 through 8 pass; 9 and above do not.
 */
internal fun Int.isDepthOk() = this <= MAX_DEPTH
