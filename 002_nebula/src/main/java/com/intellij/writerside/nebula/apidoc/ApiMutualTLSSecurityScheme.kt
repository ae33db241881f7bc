/*
 * Mutual TLS security scheme that falls back to a localized default name and builds no extra
 * description.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

class ApiMutualTLSSecurityScheme(userName: String?, description: MdConverter?) :
    ApiSecurityScheme(description) {
    override val name: String = userName ?: NebulaBundle.message("api.docs.security.name.mutual.tls")
    override val builtDescription: Nothing? = null
}
