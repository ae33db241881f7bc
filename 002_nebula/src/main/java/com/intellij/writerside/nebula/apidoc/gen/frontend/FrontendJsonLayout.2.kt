package com.intellij.writerside.nebula.apidoc.gen.frontend

import com.intellij.writerside.nebula.apidoc.ApiDocArrayType
import com.intellij.writerside.nebula.apidoc.ApiDocCombinationType
import com.intellij.writerside.nebula.apidoc.ApiDocEnumType
import com.intellij.writerside.nebula.apidoc.ApiDocMissingType
import com.intellij.writerside.nebula.apidoc.ApiDocMultipleType
import com.intellij.writerside.nebula.apidoc.ApiDocObjectType
import com.intellij.writerside.nebula.apidoc.ApiDocPrimitiveType
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.collectors.ApiDocIndexCollector

/**
 * The when has no else branch, so it must list every ApiDocType subtype and compiles only while
 * the hierarchy is closed. The strings match TypeKind names, except that SECURITY is never
 * produced here.
 */
internal fun ApiDocType.typeKind(): String {
    return when (this) {
        is ApiDocArrayType -> "ARRAY"
        is ApiDocCombinationType -> "COMBINATION"
        is ApiDocEnumType -> "ENUM"
        is ApiDocMissingType -> "MISSING"
        is ApiDocObjectType -> "OBJECT"
        is ApiDocPrimitiveType -> "PRIMITIVE"
        is ApiDocMultipleType -> "MULTIPLE"
    }
}

/**
 * Builds a link whose text is the type name and whose tooltip is null. The id comes from the same
 * name and model id, and it points at api-object-digest.json, not the default filemap.json.
 */
internal fun ApiDocType.generateArticleLink(apiModelId: String): StaticLink {
    return StaticLink(
        this.name,
        null,
        Link(ApiDocIndexCollector.createIdForUrl(this.name, apiModelId), "api-object-digest.json")
    )
}
