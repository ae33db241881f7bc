/*
 * Describes an API key sent in a named parameter and uses a fixed name from the bundle.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

/**
 * An open API security scheme that passes an API key.
 */
class ApiKeySecuritySchema(
    description: MdConverter?,
    val parameterName: String,
    val inLocation: ApiParam.Location
) : ApiSecurityScheme(description) {

    override val name: String = NebulaBundle.message("api.docs.security.name.api.key")

    /**
     * Construction throws IllegalArgumentException unless the location is header, query or cookie.
     */
    init {
        require(inLocation in listOf(ApiParam.Location.HEADER, ApiParam.Location.QUERY, ApiParam.Location.COOKIE)) {
            "API Key can be only in header or query"
        }
    }

    /**
     * This scheme never builds a description of its own.
     */
    override val builtDescription: Nothing? = null
}
