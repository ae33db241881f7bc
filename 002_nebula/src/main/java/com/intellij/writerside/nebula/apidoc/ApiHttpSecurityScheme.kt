/*
 * Describes built-in HTTP authentication of a basic or bearer kind; without a user name, it uses a
 * name from the bundle.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

/**
 * An open API security scheme using the built-in HTTP authentication.
 */
class ApiHttpSecurityScheme(
    userName: String?,
    description: MdConverter?,
    val type: SchemeType,
    val bearerFormat: String? = null
) : ApiSecurityScheme(description) {

    /**
     * Each kind carries a label read from the message bundle.
     */
    enum class SchemeType(val kind: String) {
        BASIC(NebulaBundle.message("api.doc.schema.object.basic")),
        BEARER(NebulaBundle.message("api.doc.schema.object.bearer"))
    }

    override val name: String = userName ?: NebulaBundle.message("api.docs.security.name.HTTP")
    /**
     * Only a bearer format yields a description: the format is put into a bundle message, passed
     * to MdConverter, and its html is kept; otherwise this is null.
     */
    override val builtDescription: String? =
        if (bearerFormat != null) MdConverter(
            NebulaBundle.message("api.docs.security.description.http", bearerFormat)
        ).html else null
}
