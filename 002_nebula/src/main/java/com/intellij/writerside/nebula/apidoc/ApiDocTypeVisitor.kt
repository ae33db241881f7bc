/*
 * Declares one visit overload per type descriptor, plus one for fields, so a type's accept can
 * call the overload for its own class with the current depth.
 */
package com.intellij.writerside.nebula.apidoc

/**
 * Visitor to [ApiDocType] instances.
 * See [ApiDocPrimitiveType], [ApiDocArrayType], [ApiDocObjectType], [ApiDocMissingType],
 * [ApiDocEnumType], and [ApiDocCombinationType].
 */
interface ApiDocTypeVisitor<R> {
    fun visit(field: ApiDocField, depth: Int): R
    fun visit(prim: ApiDocPrimitiveType, depth: Int): R
    fun visit(array: ApiDocArrayType, depth: Int): R
    fun visit(struct: ApiDocObjectType, depth: Int): R
    fun visit(missing: ApiDocMissingType, depth: Int): R
    fun visit(apiDocCombinationType: ApiDocCombinationType, depth: Int): R
    fun visit(apiDocEnumType: ApiDocEnumType, depth: Int): R

    /**
     * Visits the types in iteration order at the same depth and discards each result; an empty
     * collection visits nothing.
     */
    fun Collection<ApiDocType>.acceptAll(v: ApiDocTypeVisitor<R>, depth: Int) {
        for (type in this) {
            type.accept(v, depth)
        }
    }
}
