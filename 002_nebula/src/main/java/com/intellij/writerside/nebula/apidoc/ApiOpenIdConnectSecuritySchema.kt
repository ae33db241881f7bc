/*
 * OpenID Connect scheme with a localized default name. Its description is built eagerly at
 * construction by putting the connect URL into a localized message and rendering that Markdown to
 * HTML.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

class ApiOpenIdConnectSecuritySchema(
    userName: String?,
    description: MdConverter?,
    val openIdConnectUrl: String,
    val scopes: Map<String, String>
) : ApiSecurityScheme(description) {
    override val name: String = userName ?: NebulaBundle.message("api.docs.security.name.open.id.connect")
    override val builtDescription: String = openIdConnectUrl.let {
        val description = NebulaBundle.message("api.docs.security.description.open.id.connect.url.0", it)
        MdConverter(description).html
    }
}
