package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle

/**
 * Represents the content type.
 *
 * @property mime The MIME type of the content.
 */
@JvmInline
value class ContentType(val mime: String) {

    companion object {
        /**
         * Mime strings come from the message bundle, so equality depends on those bundle values.
         */
        val JSON = ContentType(NebulaBundle.message("ApiDoc.content.type.mime.application.json"))
        val XML = ContentType(NebulaBundle.message("ApiDoc.content.type.mime.application.xml"))

        /**
         * Only JSON and XML bodies are unwrapped; other content types are left as they are.
         */
        private val contentTypesToUnwrap: List<ContentType> = listOf(
            JSON,
            XML
        )

        /**
         * Checks if content type needs additional unwrapping.
         */
        fun isNeedUnwrap(contentType: ContentType): Boolean =
            contentTypesToUnwrap.contains(contentType)
    }
}
