/*
 * Security scheme with a localized fallback name and no built description; its constructor
 * description goes to the base class.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

class ApiUnknownSecuritySchema(
    description: MdConverter?
) : ApiSecurityScheme(description) {

    override val name: String = NebulaBundle.message("api.docs.security.name.unknown")

    override val builtDescription = null

}
