/*
 * Kinds that a documented API type can be classified as.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

enum class TypeKind {
    ARRAY, COMBINATION, ENUM, MISSING, OBJECT, PRIMITIVE, SECURITY, MULTIPLE
}
