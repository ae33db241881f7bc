/*
 * Describes an open API primitive type and the kind of data behind it; when visited, it routes to
 * the visitor's primitive overload.
 */
package com.intellij.writerside.nebula.apidoc

/**
 * An open API primitive type, e.g. 'string'.
 */
data class ApiDocPrimitiveType(
    val primitive: Primitive,
    override val name: String,
    override val example: String? = null,
    val format: String? = null,
    override val isNamedType: Boolean = false
) : ApiDocType {

    enum class Primitive {
        NULL,
        BOOLEAN,
        STRING,
        NUMBER;

        companion object {
            /**
             * Maps a type keyword to a kind by exact, case-sensitive match: "int" and "integer"
             * both give NUMBER, while "Integer" or any unknown word gives NULL.
             */
            fun parse(type: String): Primitive {
                return when (type) {
                    "number"  -> NUMBER
                    "string"  -> STRING
                    "int"     -> NUMBER
                    "bool"    -> BOOLEAN
                    "boolean" -> BOOLEAN
                    "integer" -> NUMBER
                    else      -> NULL
                }
            }
        }
    }

    /**
     * Declared in the body with a private setter, so it starts null, only this class can change
     * it, and data class equality ignores it.
     */
    override var description: MdConverter? = null
        private set

    override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R {
        return v.visit(this, depth)
    }
}
