/*
 * Models an OAuth 2 security scheme as a map from flow type to flow details. The name falls back
 * to a localized string when none is given. Each flow renders its URLs as HTML the first time its
 * description is read.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls

class ApiOAuth2SecuritySchema(
    userName: String?,
    description: MdConverter?,
    val flows: Map<OAuthFlowType, ApiOAuthFlow>
) : ApiSecurityScheme(description) {
    override val name: String = userName ?: NebulaBundle.message("api.docs.security.name.oauth.2")
    override val builtDescription: Nothing? = null

    /**
     * Each flow type carries a localized display label.
     */
    enum class OAuthFlowType(@Nls val kind: String) {
        IMPLICIT(NebulaBundle.message("api.doc.schema.object.oauth2.implicit")),
        PASSWORD(NebulaBundle.message("api.doc.schema.object.oauth2.password")),
        CLIENT_CREDENTIALS(NebulaBundle.message("api.doc.schema.object.oauth2.client.credentials")),
        AUTHORIZATION_CODE(NebulaBundle.message("api.doc.schema.object.oauth2.authorization.code"))
    }

    class ApiOAuthFlow(
        val authorizationUrl: String?,
        val tokenUrl: String?,
        val refreshUrl: String?,
        val scopes: Map<String, String>
    ) {
        /**
         * Computed once: each non-null URL is appended as a bold Markdown label followed by a
         * <br/>, and the result is converted to HTML. Scopes are left out, so a flow with no URLs
         * converts an empty string.
         */
        val description: String by lazy {
            val result = StringBuilder()
            if (authorizationUrl != null) {
                result.append("**Authorization URL**: $authorizationUrl").append("<br/>")
            }
            if (tokenUrl != null) {
                result.append("**Token URL**: $tokenUrl").append("<br/>")
            }
            if (refreshUrl != null) {
                result.append("**Refresh URL**: $refreshUrl\n").append("<br/>")
            }
            MdConverter(result.toString()).html
        }
    }
}
