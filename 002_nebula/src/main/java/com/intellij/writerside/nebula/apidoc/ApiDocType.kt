package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

/**
 * A common interface of types descriptors in open API for both binary data and object models.
 * The implementers of this interface describe a type of data, which can be transferred from or to API.
 */
sealed interface ApiDocType {

    /**
     * Implementations call the visitor overload for their own type. Depth is the caller's nesting
     * level, and the visitor decides how it changes.
     */
    fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R

    /**
     * The name of the type.
     */
    val name: String

    /**
     * The example.
     */
    val example: Any?

    /**
     * User description
     */
    val description: MdConverter?

    val contentLabel: String
        get() = NebulaBundle.message("ApiDoc.content.label.default")
    /**
     * Set by the constructors of the shown types; false unless the caller passes true.
     */
    val isNamedType: Boolean

    /**
     * Shared single instance, so code may compare against it by identity or equality.
     */
    companion object {
        /**
         * A special ApiDocType signifying a null value.
         */
        val nullType: ApiDocPrimitiveType =
            ApiDocPrimitiveType(
                ApiDocPrimitiveType.Primitive.NULL,
                NebulaBundle.message("ApiDoc.type.null")
            )
    }
}
